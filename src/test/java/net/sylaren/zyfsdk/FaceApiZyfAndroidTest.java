/*
 * Robolectric tests that drive FaceApiZyfAndroid over synthetic bitmaps and NV21 frames. They
 * cover detection and the largest face, codes, comparison and search, the mask check, NV21 input
 * and local runtime parameters overriding global ones. The AcceptingEngine shadow lets licence
 * initialisation succeed, so bridge instances can be created. Faces are filled rectangles on
 * white, so expected boxes follow from the fill coordinates.
 */
package net.sylaren.zyfsdk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.seltaren.facemodel.SeltaRenEngine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.gdface.image.LazyImage;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.FRect;
import net.gdface.sdk.NotFaceDetectedException;
import net.sylaren.zyfsdk.ZyfAndroidArmBridge.RuntimeParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * instrumentedPackages lets Robolectric apply the shadow to SeltaRenEngine, which lies outside the
 * Android framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceApiZyfAndroidTest.AcceptingEngine.class, instrumentedPackages = "com.seltaren.facemodel")
public class FaceApiZyfAndroidTest {
    /** test only: the engine accepts the licence */
    @Implements(SeltaRenEngine.class)
    public static class AcceptingEngine {
        @Implementation
        protected int ZYInit(String license) {
            // 0 is the result that init maps to SDK_INIT_OK.
            return 0;
        }
    }

    private final FaceApiZyfAndroid api = FaceApiZyfAndroid.getInstance();

    /** white, with a 40 x 40 dark grey face at (10, 10) and a 20 x 20 black one at (60, 20) */
    private static Bitmap twoFaces() {
        Bitmap bitmap = blank();
        // fill treats right and bottom as exclusive, so (10, 10, 50, 50) paints a 40 x 40 square.
        fill(bitmap, Color.DKGRAY, 10, 10, 50, 50);
        fill(bitmap, Color.BLACK, 60, 20, 80, 40);
        return bitmap;
    }
    private static Bitmap blank() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
    private static void fill(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; ++y) {
            for (int x = left; x < right; ++x) {
                bitmap.setPixel(x, y, color);
            }
        }
    }
    private static void assertPos(CodeInfo face, int left, int top, int size) {
        FRect pos = face.getPos();
        assertEquals(Arrays.asList(left, top, size, size),
                Arrays.asList(pos.getLeft(), pos.getTop(), pos.getWidth(), pos.getHeight()));
    }

    @Test
    public void detectsFacesAndTheLargest() {
        List<CodeInfo> faces = api.detectFace(twoFaces(), 0);
        assertEquals(2, faces.size());
        // The larger face is expected first; its top row, 10, comes before the smaller face's row,
        // 20.
        assertPos(faces.get(0), 10, 10, 40);
        assertPos(faces.get(1), 60, 20, 20);
        assertPos(api.detectMaxFace(twoFaces(), 0), 10, 10, 40);
        // A blank image has no faces, so detectMaxFace gives null rather than throwing.
        assertNull(api.detectMaxFace(blank(), 0));
    }

    @Test
    public void codesCompareAndSearch() throws Exception {
        CodeInfo[] faces = api.detectAndGetCodeInfo(twoFaces(), 0);
        Bitmap moved = blank();
        // Same size and shade as the big face, moved to (50, 30); an equal code is expected, so
        // codes must not depend on position.
        fill(moved, Color.DKGRAY, 50, 30, 90, 70);
        CodeInfo[] same = api.detectAndGetCodeInfo(moved, 1);
        assertEquals(1.0, api.compareCode(faces[0].getCode(), same[0].getCode()), 1e-9);
        assertTrue(api.compareCode(faces[0].getCode(), faces[1].getCode()) < 0.9);
        try {
            // Asking for 3 faces when the image holds 2 must throw NotFaceDetectedException.
            api.detectAndGetCodeInfo(twoFaces(), 3);
            fail();
        } catch (NotFaceDetectedException expected) {
        }
        api.getFeatureSe().addFeature("big", faces[0].getCode());
        api.getFeatureSe().addFeature("small", faces[1].getCode());
        // Threshold 0 keeps both codes, and the query scores highest against itself, so small
        // precedes big.
        Map<String, Double> found = api.getFeatureSe().searchFeatures(faces[1].getCode(), 0, 2);
        assertEquals(Arrays.asList("small", "big"), Arrays.asList(found.keySet().toArray()));
    }

    @Test
    public void wearMask() {
        Bitmap bitmap = blank();
        // A light grey upper half over a black lower half forms one 40 x 40 face whose halves
        // differ strongly; the uniformly black second face has no such contrast.
        fill(bitmap, Color.LTGRAY, 10, 10, 50, 30);
        fill(bitmap, Color.BLACK, 10, 30, 50, 50);
        fill(bitmap, Color.BLACK, 60, 20, 80, 40);
        byte[] rgb = LazyImage.create(bitmap).getMatrixRGB();
        List<CodeInfo> faces = api.detectFace(bitmap, 0);
        assertTrue(api.nativeWearMask(rgb, 100, 80, faces.get(0)));
        assertFalse(api.nativeWearMask(rgb, 100, 80, faces.get(1)));
    }

    @Test
    public void nv21Frame() {
        // An NV21 frame holds width * height luma bytes plus half as many chroma bytes: 40 * 30 *
        // 3 / 2 = 1800.
        byte[] nv21 = new byte[40 * 30 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 5; y < 25; ++y) {
            // Darkens a 20 x 20 luma block at left 10, top 5, and leaves the chroma bytes at 255.
            Arrays.fill(nv21, y * 40 + 10, y * 40 + 30, (byte) 60);
        }
        CodeInfo[] faces = api.nativeNv21DetectAndGetFeatures(nv21, 40, 30);
        assertEquals(1, faces.length);
        assertPos(faces[0], 10, 5, 20);
        assertEquals(16, faces[0].getCode().length);
        try {
            // A null face must be rejected with a NullPointerException whose message names
            // faceInfo.
            api.nativeNv21GetFaceFeature(nv21, 40, 30, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("faceInfo is null", e.getMessage());
        }
    }

    @Test
    public void localParamWinsOverGlobal() {
        try {
            // With a global minimum of 30, only the 40-pixel face is found; a local value of 1
            // lets the 20-pixel face through again.
            api.setGlobalRuntimeParam(RuntimeParam.minFaceSize, 30);
            assertEquals(1, api.detectFace(twoFaces(), 0).size());
            api.setLocalRuntimeParam(RuntimeParam.minFaceSize, 1);
            assertEquals(2, api.detectFace(twoFaces(), 0).size());
        } finally {
            // The chained call restores the global minimum to 1, so later tests see the default.
            api.removeLocalRunTimeParam().setGlobalRuntimeParam(RuntimeParam.minFaceSize, 1);
        }
    }
}
