// Stand-in for the licence server that ZYRegister calls, which can't be had: it reads each request
// as ZYRegister frames it and always refuses; it never issues a code. Serves on loopback port 18028.
package com.seltaren.facemodel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ZYLicenseServer {
    /** the status digit of a refusal */
    static final char REFUSED = '3';

    public static void main(String[] args) throws IOException {
        serve(new ServerSocket(18028, 50, InetAddress.getLoopbackAddress()));
    }
    /** answers each connection until the server socket is closed */
    public static void serve(ServerSocket server) throws IOException {
        while (!server.isClosed()) {
            Socket socket = server.accept();
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // "zytech", a 10-digit length and "88", an 8-digit serial length, the serial
                byte[] header = new byte[26];
                in.readFully(header);
                in.readFully(new byte[Integer.parseInt(new String(header, 18, 8, StandardCharsets.US_ASCII))]);
                socket.getOutputStream().write(String.format("zytech%010d88%c", 19, REFUSED).getBytes(StandardCharsets.US_ASCII));
            } finally {
                socket.close();
            }
        }
    }
}
