// Stand-in for net.gdface.image.UnsupportedFormatException (not served).
package net.gdface.image;

public class UnsupportedFormatException extends ImageErrorException {
    private static final long serialVersionUID = 1L;
}
