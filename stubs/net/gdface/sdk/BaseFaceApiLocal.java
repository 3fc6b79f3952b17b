// Stand-in for net.gdface.sdk.BaseFaceApiLocal (not served): the calls that join the native
// methods of a local face SDK, and only those that this project calls or overrides.
package net.gdface.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import net.gdface.image.BaseLazyImage;
import net.gdface.image.UnsupportedFormatException;
import net.gdface.sdk.fse.FeatureSe;
import net.gdface.utils.ShareLock;

public abstract class BaseFaceApiLocal {
    /** limits how many native calls run at once; not re-entrant */
    protected static Lock concurrentLock = new ShareLock(Runtime.getRuntime().availableProcessors());

    public abstract String sdkVersion();
    protected abstract byte[] getMatrixData(BaseLazyImage lazyImg) throws UnsupportedFormatException;
    protected abstract MatType getMatrixType();
    protected abstract double nativeCompareCode(byte[] code1, byte[] code2);
    public abstract void nativeDetectFace(byte[] imgMatrix, int width, int height, List<CodeInfo> faceInfo);
    public abstract void nativeDetectFace(byte[] imgMatrix, int width, int height, List<CodeInfo> faceInfo, int detectMod);
    public abstract byte[] nativeGetFaceFeature(byte[] imgMatrix, int width, int height, CodeInfo faceInfo);
    public abstract CodeInfo nativeDetectMaxFace(byte[] imgMatrix, int width, int height, int portrait);
    public abstract CodeInfo detectMaxFace(Bitmap bitmap, int portrait);
    public abstract List<CodeInfo> detectFace(Bitmap bitmap, int portrait);
    public abstract List<CodeInfo> getCodeInfo(Bitmap bitmap, int faceNum, List<CodeInfo> facePos) throws NotFaceDetectedException;
    public abstract CodeInfo getCodeInfo(Bitmap bitmap, CodeInfo facePos);
    public abstract CodeInfo[] detectAndGetCodeInfo(Bitmap bitmap, int faceNum) throws NotFaceDetectedException;
    public abstract Boolean nativeWearMask(byte[] rgb, int width, int height, CodeInfo face);
    public abstract void nativeNv21DetectFace(byte[] nv21, int width, int height, List<CodeInfo> faceInfo);
    public abstract byte[] nativeNv21GetFaceFeature(byte[] nv21, int width, int height, CodeInfo faceInfo);
    public abstract CodeInfo[] nativeNv21DetectAndGetFeatures(byte[] nv21, int width, int height);
    public abstract Boolean nativeNv21WearMask(byte[] nv21, int width, int height, CodeInfo face);
    public abstract FeatureSe getFeatureSe();

    public double compareCode(byte[] code1, byte[] code2) {
        concurrentLock.lock();
        try {
            return nativeCompareCode(code1, code2);
        } finally {
            concurrentLock.unlock();
        }
    }
    /**
     * Detects the faces when facePos is null, keeps the first faceNum of them when faceNum > 0 and
     * gives each face kept its feature code.
     */
    public List<CodeInfo> getCodeInfo(BaseLazyImage img, int faceNum, List<CodeInfo> facePos) throws NotFaceDetectedException {
        byte[] matrix = matrixOf(img);
        if (null == facePos) {
            facePos = new ArrayList<CodeInfo>();
            concurrentLock.lock();
            try {
                nativeDetectFace(matrix, img.getWidth(), img.getHeight(), facePos);
            } finally {
                concurrentLock.unlock();
            }
        }
        if (faceNum > 0) {
            if (facePos.size() < faceNum) {
                throw new NotFaceDetectedException(facePos.size() + " faces found, " + faceNum + " wanted");
            }
            facePos = new ArrayList<CodeInfo>(facePos.subList(0, faceNum));
        }
        for (CodeInfo face : facePos) {
            setCode(matrix, img, face);
        }
        return facePos;
    }
    public CodeInfo getCodeInfo(BaseLazyImage img, CodeInfo facePos) {
        return setCode(matrixOf(img), img, facePos);
    }
    public CodeInfo[] detectAndGetCodeInfo(BaseLazyImage img, int faceNum) throws NotFaceDetectedException {
        List<CodeInfo> faces = getCodeInfo(img, faceNum, null);
        return faces.toArray(new CodeInfo[faces.size()]);
    }
    private byte[] matrixOf(BaseLazyImage img) {
        try {
            return getMatrixData(img);
        } catch (UnsupportedFormatException e) {
            throw new RuntimeException(e);
        }
    }
    private CodeInfo setCode(byte[] matrix, BaseLazyImage img, CodeInfo face) {
        concurrentLock.lock();
        try {
            face.setCode(nativeGetFaceFeature(matrix, img.getWidth(), img.getHeight(), face));
            return face;
        } finally {
            concurrentLock.unlock();
        }
    }
}
