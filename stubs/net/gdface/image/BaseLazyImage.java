// Stand-in for net.gdface.image.BaseLazyImage (not served): only what this project calls.
package net.gdface.image;

public abstract class BaseLazyImage {
    public abstract int getWidth();
    public abstract int getHeight();
    /** three bytes R,G,B a pixel, row by row */
    public abstract byte[] getMatrixRGB() throws UnsupportedFormatException;
    public abstract BaseLazyImage open() throws ImageErrorException;
}
