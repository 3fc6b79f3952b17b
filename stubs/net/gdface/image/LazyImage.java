// Stand-in for net.gdface.image.LazyImage (not served): an image over an android Bitmap.
package net.gdface.image;

import android.graphics.Bitmap;

public class LazyImage extends BaseLazyImage {
    private final Bitmap bitmap;

    private LazyImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public static LazyImage create(Bitmap bitmap) {
        return new LazyImage(bitmap);
    }
    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }
    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
    @Override
    public byte[] getMatrixRGB() {
        int[] pixels = new int[getWidth() * getHeight()];
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; ++i) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }
    @Override
    public LazyImage open() throws ImageErrorException {
        return this;
    }
}
