// Stand-in for the vendor's native face engine, which can't be had. It computes plainly from the
// pixels it is given (not the vendor's algorithms) and refuses every licence.
package com.seltaren.facemodel;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SeltaRenEngine {
    /** ints in a face record: top, bottom, left, right (bottom and right exclusive), the rest unused */
    public static final int RECORD_SIZE = 228;
    /** runtime parameters by code: 0 thread number (unused here), 1 minimum face size in pixels */
    private final int[] params = {1, 1};

    /** returns 0 when the licence is accepted: this stand-in accepts none */
    public int ZYInit(String license) {
        return -1;
    }
    /** ends the session: this stand-in holds nothing to release */
    public void ZYRelease() {
    }
    public void ZYSetParam(int param, int value) {
        params[param] = value;
    }
    /**
     * Writes a record into out for each face, at most out.length / RECORD_SIZE, in scan order, and
     * returns how many. A face is a 4-connected region of values other than the first pixel's whose
     * box is at least the minimum face size wide and high. rgb: 3 bytes a pixel, else NV21.
     */
    public int ZYDetect(byte[] img, int width, int height, boolean rgb, int[] out) {
        int background = value(img, rgb, 0);
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[seen.length];
        int count = 0;
        for (int start = 0; start < seen.length && count < out.length / RECORD_SIZE; ++start) {
            if (seen[start] || value(img, rgb, start) == background) {
                continue;
            }
            int top = height, bottom = 0, left = width, right = 0, size = 0;
            seen[start] = true;
            stack[size++] = start;
            while (size > 0) {
                int p = stack[--size], x = p % width, y = p / width;
                top = Math.min(top, y);
                bottom = Math.max(bottom, y + 1);
                left = Math.min(left, x);
                right = Math.max(right, x + 1);
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, p - width, p + width};
                for (int n : next) {
                    if (n >= 0 && n < seen.length && !seen[n] && value(img, rgb, n) != background) {
                        seen[n] = true;
                        stack[size++] = n;
                    }
                }
            }
            if (right - left >= params[1] && bottom - top >= params[1]) {
                int offset = count++ * RECORD_SIZE;
                out[offset] = top;
                out[offset + 1] = bottom;
                out[offset + 2] = left;
                out[offset + 3] = right;
            }
        }
        return count;
    }
    /** yaw and pitch from how far the face's centre of mass lies from its box centre, roll 0 */
    public int[] ZYGetAngle(byte[] img, int width, int height, boolean rgb, int[] record, int offset) {
        int background = value(img, rgb, 0);
        double sumX = 0, sumY = 0, n = 0;
        for (int y = record[offset]; y < record[offset + 1]; ++y) {
            for (int x = record[offset + 2]; x < record[offset + 3]; ++x) {
                if (value(img, rgb, y * width + x) != background) {
                    sumX += x + 0.5;
                    sumY += y + 0.5;
                    ++n;
                }
            }
        }
        int boxWidth = record[offset + 3] - record[offset + 2], boxHeight = record[offset + 1] - record[offset];
        return new int[]{
                (int) Math.round((sumX / n - record[offset + 2] - boxWidth / 2.0) * 180 / boxWidth),
                (int) Math.round((sumY / n - record[offset] - boxHeight / 2.0) * 180 / boxHeight), 0};
    }
    /** the mean grey of a 4 x 4 grid over the face box */
    public byte[] ZYGetFeature(byte[] img, int width, int height, boolean rgb, int[] record) {
        int[] means = gridMeans(img, width, rgb, record, 4, 4);
        byte[] feature = new byte[means.length];
        for (int i = 0; i < means.length; ++i) {
            feature[i] = (byte) means[i];
        }
        return feature;
    }
    /** 1 - mean absolute difference / 255 */
    public double ZYCompare(byte[] feature1, byte[] feature2) {
        double diff = 0;
        for (int i = 0; i < feature1.length; ++i) {
            diff += Math.abs((feature1[i] & 0xff) - (feature2[i] & 0xff));
        }
        return 1 - diff / feature1.length / 255;
    }
    /** true when the mean grey of the box's lower half differs from its upper half's by more than 64 */
    public boolean ZYWearMask(byte[] img, int width, int height, boolean rgb, int[] record) {
        int[] halves = gridMeans(img, width, rgb, record, 1, 2);
        return Math.abs(halves[1] - halves[0]) > 64;
    }
    /** SHA-256 of key, the package name and ANDROID_ID into out; non-zero when it can't be made */
    public static int ZYGetKeyCode(byte[] out, int[] length, String key, Context ctx) {
        if (null == key || key.isEmpty() || null == ctx || out.length < 32) {
            return -1;
        }
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((key + '/' + ctx.getPackageName() + '/' + id).getBytes(StandardCharsets.UTF_8));
            System.arraycopy(digest, 0, out, 0, digest.length);
            length[0] = digest.length;
            return 0;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    /** the mean grey of each cell of a cols x rows grid over the box, row by row */
    private static int[] gridMeans(byte[] img, int width, boolean rgb, int[] record, int cols, int rows) {
        int top = record[0], bottom = record[1], left = record[2], right = record[3];
        int[] sums = new int[cols * rows], counts = new int[cols * rows];
        for (int y = top; y < bottom; ++y) {
            for (int x = left; x < right; ++x) {
                int cell = (y - top) * rows / (bottom - top) * cols + (x - left) * cols / (right - left);
                sums[cell] += grey(img, rgb, y * width + x);
                ++counts[cell];
            }
        }
        for (int i = 0; i < sums.length; ++i) {
            sums[i] /= Math.max(1, counts[i]);
        }
        return sums;
    }
    private static int value(byte[] img, boolean rgb, int i) {
        return rgb ? (img[i * 3] & 0xff) << 16 | (img[i * 3 + 1] & 0xff) << 8 | img[i * 3 + 2] & 0xff : img[i] & 0xff;
    }
    private static int grey(byte[] img, boolean rgb, int i) {
        return rgb ? ((img[i * 3] & 0xff) + (img[i * 3 + 1] & 0xff) + (img[i * 3 + 2] & 0xff)) / 3 : img[i] & 0xff;
    }
}
