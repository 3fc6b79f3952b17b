package net.sylaren.zyfsdk;

import net.gdface.sdk.CodeInfo;

/**
 * {@link ZyfAndroidArmBridge#detect(byte[], int, int, int, int[])} 此方法返回的人脸信息结构对应的Java实现<br>
 * {@link CodeInfo} 子类，增加了一个内部原生数据 {@link #nativeData}<br>
 * {@link #nativeData} 内部原生数据与 认证/比对特征数据{@link #getCode()} 不同
 */
public class NativeFaceInfo extends CodeInfo{

    private static final long serialVersionUID = 1L;
    /**
     * Constant order is the field offset within a 228-int record: top 0, bottom 1, left 2, right
     * 3. Reordering the constants changes the offsets that are read.
     */
    enum FieldIndex{
        FRECT_TOP,
        FRECT_BOTTOM,
        FRECT_LEFT,
        FRECT_RIGHT
    }
    /** 内部原生数据*/
    int[] nativeData;

    NativeFaceInfo(){
        super();
    }

}
