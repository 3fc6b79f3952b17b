// Stand-in for net.gdface.license.RegisterException (not served): only what this project calls.
package net.gdface.license;

public class RegisterException extends Exception {
    private static final long serialVersionUID = 1L;

    public RegisterException(RegStatus status) {
        super(String.valueOf(status));
    }
    public RegisterException(Throwable cause) {
        super(cause);
    }
}
