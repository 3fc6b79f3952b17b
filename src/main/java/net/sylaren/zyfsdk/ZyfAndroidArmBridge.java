/*
 * Wraps one SeltaRenEngine session and exposes its detection, angle, feature, comparison and mask
 * calls to this package. A caller passes an instance to init with a licence, detects faces into an
 * int buffer of RECORD_SIZE-int records, and turns a record into a NativeFaceInfo with
 * makeNativeFaceInfo. That record is then handed back to the angle, feature and mask calls, and
 * destroy releases the session. CONFIG and LICENSE_MANAGER are static and shared by every
 * instance.
 */
package net.sylaren.zyfsdk;

import static net.sylaren.zyfsdk.NativeFaceInfo.FieldIndex.*;

import com.seltaren.facemodel.SeltaRenEngine;

import net.gdface.license.LicenseManager;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.FAngle;
import net.gdface.sdk.FRect;

/**
 * 中易智面sdk原生接口的Java端，每个实例拥有一个引擎会话
 */
public class ZyfAndroidArmBridge {
    /** 运行参数 */
    public enum RuntimeParam {
        /**
         * The ordinal is the parameter code sent to ZYSetParam, so the constants' order must not
         * change.
         */
        threadNumber,
        minFaceSize
    }
    public static final ZyfConfig CONFIG = new ZyfConfig();
    public static final LicenseManager LICENSE_MANAGER = new DefaultZyfLicenseManager();
    private final SeltaRenEngine engine = new SeltaRenEngine();

    /** initializes the engine session of instance with license */
    static SdkStatus init(String license, ZyfAndroidArmBridge instance) {
        // An engine result of 0 means accepted; any other value is reported as an invalid licence.
        return 0 == instance.engine.ZYInit(license) ? SdkStatus.SDK_INIT_OK : SdkStatus.SDK_INVALID_LICENSE;
    }
    void destroy() {
        engine.ZYRelease();
    }
    void setRuntimeParam(RuntimeParam name, Object value) {
        // value must be an Integer: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        engine.ZYSetParam(name.ordinal(), (Integer) value);
    }
    /** RGB detection: one 228-int record a face in buffer, returns the face count */
    int detect(byte[] rgb, int width, int height, int detectMod, int[] buffer) {
        // Differs from nv21Detect only in the true flag; detectMod is not passed to the engine.
        return engine.ZYDetect(rgb, width, height, true, buffer);
    }
    int nv21Detect(byte[] nv21, int width, int height, int[] buffer) {
        return engine.ZYDetect(nv21, width, height, false, buffer);
    }
    NativeFaceInfo makeNativeFaceInfo(int[] buffer, int offset) {
        NativeFaceInfo info = new NativeFaceInfo();
        // The record is copied, so later writes to the shared buffer do not change it; buffer must
        // hold offset + RECORD_SIZE ints.
        info.nativeData = new int[SeltaRenEngine.RECORD_SIZE];
        System.arraycopy(buffer, offset, info.nativeData, 0, info.nativeData.length);
        int top = info.nativeData[FRECT_TOP.ordinal()];
        int left = info.nativeData[FRECT_LEFT.ordinal()];
        // Exclusive bottom and right become width and height: top 10, bottom 50, left 10, right 50
        // gives FRect(10, 10, 40, 40).
        info.setPos(new FRect(left, top, info.nativeData[FRECT_RIGHT.ordinal()] - left,
                info.nativeData[FRECT_BOTTOM.ordinal()] - top));
        return info;
    }
    /** a {@link NativeFaceInfo} as it is, another {@link CodeInfo} with a record made from its pos */
    NativeFaceInfo toNative(CodeInfo face) {
        if (face instanceof NativeFaceInfo) {
            return (NativeFaceInfo) face;
        }
        FRect pos = face.getPos();
        // Only the four box ints are filled and the rest stay 0; left 60, top 20, width 20, height
        // 20 gives right 80 and bottom 40.
        int[] record = new int[SeltaRenEngine.RECORD_SIZE];
        record[FRECT_TOP.ordinal()] = pos.getTop();
        record[FRECT_BOTTOM.ordinal()] = pos.getTop() + pos.getHeight();
        record[FRECT_LEFT.ordinal()] = pos.getLeft();
        record[FRECT_RIGHT.ordinal()] = pos.getLeft() + pos.getWidth();
        return makeNativeFaceInfo(record, 0);
    }
    FAngle getAngle(byte[] img, int width, int height, boolean rgb, int[] buffer, int offset) {
        int[] angle = engine.ZYGetAngle(img, width, height, rgb, buffer, offset);
        return new FAngle(angle[0], angle[1], angle[2]);
    }
    byte[] getFeature(byte[] img, int width, int height, boolean rgb, int[] nativeData) {
        return engine.ZYGetFeature(img, width, height, rgb, nativeData);
    }
    double compareFeature(byte[] feature1, byte[] feature2) {
        return engine.ZYCompare(feature1, feature2);
    }
    boolean wearMask(byte[] img, int width, int height, boolean rgb, int[] nativeData) {
        return engine.ZYWearMask(img, width, height, rgb, nativeData);
    }
}
