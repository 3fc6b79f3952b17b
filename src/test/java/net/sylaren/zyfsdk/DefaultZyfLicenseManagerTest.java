/*
 * Robolectric tests of the licence manager and of licence enforcement. The device serial must be
 * stable per key, differ between keys and fail without a Context. The licences checked here are
 * refused, and online licensing against a local server fails. A face call made without an accepted
 * licence must surface the SDK status.
 */
package net.sylaren.zyfsdk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.seltaren.facemodel.ZYLicenseServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import net.gdface.license.LicenseManager;
import net.gdface.license.RegisterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultZyfLicenseManagerTest {
    private final LicenseManager manager = FaceApiZyfAndroid.licenseManager();

    @Test
    public void devicesSerial() throws Exception {
        // The serial is read with the Context from SdkRuntime; clearing it afterwards exercises
        // the failure path.
        SdkRuntime.setContext(RuntimeEnvironment.getApplication());
        String serial = manager.getDevicesSerial("key1");
        assertEquals(serial, manager.getDevicesSerial("key1"));
        assertNotEquals(serial, manager.getDevicesSerial("key2"));
        SdkRuntime.setContext(null);
        try {
            manager.getDevicesSerial("key1");
            fail();
        } catch (RegisterException e) {
            assertEquals("REG_FAIL_TO_GET_DEVICE_SERIAL", e.getMessage());
        }
    }

    @Test
    public void refusedLicense() {
        assertFalse(manager.validateLicense("key1", ""));
        assertFalse(manager.validateLicense("key1", "some licence"));
    }

    @Test
    public void licenseOnlineIsRefused() throws Exception {
        assertTrue(manager.licenseOnlineSupported());
        SdkRuntime.setContext(RuntimeEnvironment.getApplication());
        // The server is bound on loopback port 18028 before licenseOnline runs, so the request
        // reaches a listener instead of being refused at connect.
        final ServerSocket server = new ServerSocket(18028, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZYLicenseServer.serve(server);
                } catch (Exception closed) {
                }
            }
        });
        // A daemon thread will not keep the JVM alive; closing the socket in finally makes accept
        // throw, and the empty catch absorbs that.
        thread.setDaemon(true);
        thread.start();
        try {
            manager.licenseOnline("key1");
            fail();
        } catch (RegisterException e) {
            // The refusal arrives as the cause of the RegisterException, and its message is the
            // status name.
            assertEquals("REG_UNKNOW_ERROR", e.getCause().getMessage());
        } finally {
            server.close();
        }
    }

    @Test
    public void faceJobNeedsLicence() {
        try {
            // With no shadow accepting the licence, creating a bridge fails and the
            // IllegalStateException message carries the status.
            FaceApiZyfAndroid.getInstance().detectFace(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("SDK_INVALID_LICENSE"));
        }
    }
}
