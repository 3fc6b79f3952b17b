/*
 * Talks to the license server over a plain TCP socket: connect opens the socket and its two
 * streams, register sends one framed request holding the encrypted serial and reads the status
 * digit and the code from a single reply, and close releases everything. onlineAuthorization runs
 * that sequence on a fresh instance. It turns the Base64 serial into bytes and the 32-byte code
 * back into Base64, and maps each status to a RegStatus.
 */
package com.seltaren.facemodel;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.gdface.license.RegStatus;
import net.gdface.license.RegisterException;

/**
 * 中易智面授权服务器访问
 */
public class ZYRegister {
    private static final int LICENSE_SERVER_PORT = 18028;
    private static final String LICENSE_SERVER_HOST = System.getProperty("zyregister.host", "license-server.example");

    private Socket socket;
    private OutputStream os;
    private InputStream is;

    private ZYRegister(){
    }
    void connect() throws IOException {
        socket = new Socket(LICENSE_SERVER_HOST, LICENSE_SERVER_PORT);
        os = socket.getOutputStream();
        is = socket.getInputStream();
    }
    int register(byte[] serial,int result[],byte[] code) throws IOException {
        // connect must run first, because it is what sets socket, os and is.
        if(null == socket)
        {
            throw new IllegalArgumentException("socket must not be null,must call registerConnect firstly");
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write("zytech".getBytes());
        // 26 is the header size: 6 bytes of "zytech", 10 length digits, the 2-byte "88" and 8
        // digits for the serial size, so packlength counts the whole message; a 16-byte serial
        // gives 42 and the header zytech00000000428800000016.
        long packlength = serial.length + 26;
        msg.write(String.format("%010d88", packlength).getBytes());
        msg.write(String.format("%08d", serial.length).getBytes());
        msg.write(serial);
        os.write(msg.toByteArray());
        os.flush();
        byte[] recvData = new byte[1024];
        // Only one read is made; len is the number of bytes that arrived in it, or -1 at end of
        // stream.
        int len = is.read(recvData);
        if(len < 0)
                return 1;
        if(len < 19)
                return 2;
        // The byte at offset 18 is read as an ASCII digit, so '0' gives 0 and '3' gives 3; these
        // share values with the local codes 1 and 2 returned above.
        result[0] = recvData[18]-'0';
        if(result[0] == 0)
        {
                // On success, code is filled to its full length starting at offset 27 of the
                // reply.
                System.arraycopy(recvData, 27, code, 0, code.length);
                return 0;
        }
        return result[0];
    }
    /**
     * Closes the input stream, then the output stream, then the socket, and skips any that are
     * still null, so it can follow a failed connect; an IOException comes out unchecked.
     */
    void close() {
        try {
            if (null != is) {
                is.close();
            }

            if (null != os) {
                os.close();
            }

            if (null != socket) {
                socket.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 向授权服务器提交加密的设备序列号，获取授权码
     * @param encryptionSerial Base64编码的加密设备序列号
     * @return Base64编码的授权码
     * @throws RegisterException
     */
    public static String onlineAuthorization(String encryptionSerial) throws RegisterException {
        ZYRegister reg = new ZYRegister();
        String authorization = null;
        try {
            reg.connect();
            int[] result = new int[1];
            byte[] code = new byte[32];
            byte[] serial = Base64.decode(encryptionSerial,Base64.DEFAULT);
            // Status 1 or 2 can come from the connection itself (end of stream, short reply) as
            // well as from the server's digit, and both land on the same RegStatus below.
            int retval = reg.register(serial, result, code);
            switch(retval)
            {
                case 0:
                    authorization = new String(Base64.encode(code, Base64.DEFAULT));
                    break;
                case 1:
                    throw new RegisterException(RegStatus.REG_DATA_ERR);

                case 2:
                    throw new RegisterException(RegStatus.REG_INVALID_SERIAL);

                case 3:
                    throw new RegisterException(RegStatus.REG_UNKNOW_ERROR);

                default:
                    throw new RegisterException(RegStatus.REG_UNKNOW_ERROR);
            }
        } catch(Exception e) {
            throw new RegisterException(e);
        } finally {
            // Runs on every path, so the socket is released whether registration succeeds or
            // throws.
            reg.close();
        }

        return authorization;
    }
}
