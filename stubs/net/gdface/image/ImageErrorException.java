// Stand-in for net.gdface.image.ImageErrorException (not served).
package net.gdface.image;

public class ImageErrorException extends Exception {
    private static final long serialVersionUID = 1L;
}
