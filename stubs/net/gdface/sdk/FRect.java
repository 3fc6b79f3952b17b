// Stand-in for net.gdface.sdk.FRect (not served): a face's box.
package net.gdface.sdk;

import java.io.Serializable;

public class FRect implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int left, top, width, height;

    public FRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    public int getLeft() {
        return left;
    }
    public int getTop() {
        return top;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
}
