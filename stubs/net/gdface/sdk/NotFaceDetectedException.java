// Stand-in for net.gdface.sdk.NotFaceDetectedException (not served).
package net.gdface.sdk;

public class NotFaceDetectedException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotFaceDetectedException(String message) {
        super(message);
    }
}
