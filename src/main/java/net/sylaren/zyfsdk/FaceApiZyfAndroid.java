/*
 * Implements the face API on the native engine through ZyfAndroidArmBridge instances kept in a
 * static commons-pool. Each native operation borrows an instance, applies runtime parameters to it
 * (a thread-local value wins over the global one), calls it, and returns it in finally. Detection
 * fills a per-thread int buffer with fixed-size records, one per face at offset i*RECORD_SIZE, and
 * each record becomes a NativeFaceInfo with its angle. Bitmap entry points turn the image into an
 * RGB matrix and pass true as the format flag, while NV21 entry points hand the raw frame over
 * with false. One shared instance is exposed, along with a generic decorator around it.
 */
package net.sylaren.zyfsdk;

import android.graphics.Bitmap;

import com.google.common.base.Preconditions;
import com.seltaren.facemodel.SeltaRenEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sylaren.zyfsdk.NativeFaceInfo.FieldIndex;
import net.sylaren.zyfsdk.ZyfAndroidArmBridge.RuntimeParam;
import net.gdface.image.BaseLazyImage;
import net.gdface.image.ImageErrorException;
import net.gdface.image.LazyImage;
import net.gdface.image.UnsupportedFormatException;
import net.gdface.license.LicenseManager;
import net.gdface.sdk.BaseFaceApiLocal;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.FaceApiGenericDecorator;
import net.gdface.sdk.MatType;
import net.gdface.sdk.NotFaceDetectedException;
import net.gdface.sdk.fse.FeatureSe;
import net.gdface.utils.Assert;
import net.gdface.utils.ShareLock;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * FaceApi中易智面sdk(android版)实现
 */
public class FaceApiZyfAndroid extends BaseFaceApiLocal {
    /**
     * Each thread gets its own int buffer, which every detection call on that thread reuses and
     * overwrites, so detections on different threads never write to the same array.
     */
    private static final ThreadLocal<int[]> faceBuffer = new ThreadLocal<int[]>(){
        protected int[] initialValue() {
            return new int[1824];
        }
    };
    /**
     * Created during class initialization, before the static block below assigns pool, so the
     * constructor must not use the pool.
     */
    private static final FaceApiZyfAndroid INSTANCE = new FaceApiZyfAndroid();
    /**
     * 普通服务接口实例
     */
    private static final FaceApiGenericDecorator GENERIC_INSTANCE = new FaceApiGenericDecorator(INSTANCE);

    protected FaceApiZyfAndroid(){
    }

    public static FaceApiZyfAndroid getInstance() {
        return INSTANCE;
    }

    /**
     * @return the genericInstance
     */
    public static FaceApiGenericDecorator getGenericInstance() {
        return GENERIC_INSTANCE;
    }

    /**
     * 返回授权管理器实例
     * @return 授权管理器
     */
    public static LicenseManager licenseManager(){
        return ZyfAndroidArmBridge.LICENSE_MANAGER;
    }
    @Override
    public final String sdkVersion() {
        return "ZYFSDK";
    }


    @Override
    protected byte[] getMatrixData(BaseLazyImage lazyImg) throws UnsupportedFormatException {
        // Bitmap-based calls give the engine the image as an RGB byte matrix, and getMatrixType
        // must report the same layout.
        return lazyImg.getMatrixRGB();
    }

    @Override
    protected MatType getMatrixType() {
        return MatType.RGB;
    }

    @Override
    protected double nativeCompareCode(byte[] code1, byte[] code2) {
        // Borrowed for one comparison and returned in finally, so a failing compare never keeps a
        // pooled instance out of the pool.
        ZyfAndroidArmBridge instance  = applyInstance();
        try {
            return instance.compareFeature(code1, code2);
        }finally{
            returnInstance(instance);
        }
    }

    @Override
    public void nativeDetectFace(byte[] imgMatrix, int width,
                                 int height, List<CodeInfo> faceInfo) {
        // The four-argument form passes 0 as the detection mode.
        nativeDetectFace(imgMatrix, width, height, faceInfo, 0);
    }
    @Override
    public byte[] nativeGetFaceFeature(byte[] imgMatrix, int width, int height,
                                       CodeInfo faceInfo) {
        ZyfAndroidArmBridge instance = applyInstance();
        try {
            NativeFaceInfo f = instance.toNative(faceInfo);
            // Only the thread count is applied here, because minimum face size is set only for
            // detection calls. The true flag marks RGB input, while the NV21 paths pass false.
            setInstanceParam(instance,RuntimeParam.threadNumber);
            return instance.getFeature(imgMatrix,width, height, true, f.nativeData);
        }finally{
            returnInstance(instance);
        }

    }

    @Override
    public void nativeDetectFace(byte[] imgMatrix, int width, int height, List<CodeInfo> faceInfo, int detectMod) {
        // The thread's reusable buffer; the detect call writes its face records here.
        int[] buffer = faceBuffer.get();
        ZyfAndroidArmBridge instance  = applyInstance();
        try{
            setInstanceParam(instance,RuntimeParam.threadNumber);
            setInstanceParam(instance,RuntimeParam.minFaceSize);
            // result is the number of records written, and zero leaves faceInfo unchanged; new
            // faces are appended after anything faceInfo already held.
            int result = instance.detect(imgMatrix, width, height, detectMod, buffer);
            // Record i begins at offset i * RECORD_SIZE in buffer.
            for (int i = 0; i < result; ++i) {
                NativeFaceInfo tmp = instance.makeNativeFaceInfo(buffer, i
                        * SeltaRenEngine.RECORD_SIZE);
                // The angle is estimated from the same image and record offset as the face itself.
                tmp.setAngle(instance.getAngle(imgMatrix, width, height, true, buffer, i
                        * SeltaRenEngine.RECORD_SIZE));
                faceInfo.add(tmp);
            }
        }finally{
            returnInstance(instance);
        }
    }
    /**
     * Picks the face whose rectangle area (bottom-top)*(right-left) is largest and builds its
     * NativeFaceInfo with angle. The comparison is strict, so on a tie the earlier record wins:
     * rectangles of 10x10 and 20x5 both give 100, and the first is kept. Since maxArea starts at
     * 0, if no record has a positive area nPos stays 0 and the first record is returned.
     */
    private NativeFaceInfo getMaxFaceInFacePos(ZyfAndroidArmBridge instance,byte[] imgMatrix,int width,int height,int[] pFacePos,int faceNum) {
        int nPos = 0;
        int maxArea = 0;
        for (int i = 0; i < faceNum; i++) {
            int offset = i * SeltaRenEngine.RECORD_SIZE;
            int bottom = pFacePos[offset + FieldIndex.FRECT_BOTTOM.ordinal()];
            int top = pFacePos[offset + FieldIndex.FRECT_TOP.ordinal()];
            int right = pFacePos[offset + FieldIndex.FRECT_RIGHT.ordinal()];
            int left = pFacePos[offset + FieldIndex.FRECT_LEFT.ordinal()];
            if (maxArea < (bottom - top) * (right - left)) {
                maxArea = (bottom - top) * (right - left);
                nPos = offset;
            }
        }
        // With no faces there is no record to build from, so null is returned.
        if (faceNum == 0) {
            return null;
        }
        NativeFaceInfo tmp = instance.makeNativeFaceInfo(pFacePos, nPos);
        tmp.setAngle(instance.getAngle(imgMatrix, width, height, true, pFacePos, nPos));
        return tmp;
    }
    @Override
    public NativeFaceInfo nativeDetectMaxFace(byte[] imgMatrix, int width,
                                              int height, int portrait) {
        ZyfAndroidArmBridge instance  = applyInstance();
        try{
            setInstanceParam(instance,RuntimeParam.threadNumber);
            setInstanceParam(instance,RuntimeParam.minFaceSize);
            // This is the same per-thread buffer that multi-face detection uses.
            int[] pFacePos = faceBuffer.get();
            int faceNum = instance.detect(imgMatrix, width, height, portrait, pFacePos);
            return getMaxFaceInFacePos(instance,imgMatrix,width, height, pFacePos,faceNum);
        }finally{
            returnInstance(instance);
        }

    }

    @Override
    public NativeFaceInfo detectMaxFace(Bitmap bitmap, int portrait) {
        try{
            // Image errors are rethrown unchecked because this method declares no checked
            // exception.
            BaseLazyImage lazyImg = LazyImage.create(bitmap);
            byte[] imgMatrix = getMatrixData(lazyImg);
            return nativeDetectMaxFace(imgMatrix, bitmap.getWidth(), bitmap.getHeight(), portrait);
        }catch(ImageErrorException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<CodeInfo> detectFace(Bitmap bitmap, int portrait) {
        try{
            BaseLazyImage lazyImg = LazyImage.create(bitmap);
            byte[] imgMatrix = getMatrixData(lazyImg);
            List<CodeInfo> faceInfo = new ArrayList<CodeInfo>();
            // portrait is passed in as the detection mode.
            nativeDetectFace(imgMatrix, bitmap.getWidth(), bitmap.getHeight(), faceInfo, portrait);
            return faceInfo;
        }catch(ImageErrorException e)
        {
            throw new RuntimeException(e);
        }
    }


    @Override
    public List<CodeInfo> getCodeInfo(Bitmap bitmap, int faceNum, List<CodeInfo> facePos) throws NotFaceDetectedException {
        // Wraps the bitmap and hands off to the LazyImage overload.
        return getCodeInfo(LazyImage.create(bitmap), faceNum, facePos);
    }

    @Override
    public CodeInfo getCodeInfo(Bitmap bitmap, CodeInfo facePos) {
        return getCodeInfo(LazyImage.create(bitmap), facePos);
    }

    @Override
    public CodeInfo[] detectAndGetCodeInfo(Bitmap bitmap, int faceNum) throws NotFaceDetectedException {
        try {
            // Here the image is opened before the LazyImage overload runs.
            BaseLazyImage lazyImg = LazyImage.create(bitmap).open();
            return detectAndGetCodeInfo(lazyImg, faceNum);
        } catch (ImageErrorException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Boolean nativeWearMask(byte[] RGB, int width, int height,
                                  CodeInfo face) {
        ZyfAndroidArmBridge instance = applyInstance();
        try {
            NativeFaceInfo f = instance.toNative(face);
            setInstanceParam(instance,RuntimeParam.threadNumber);
            // The mask check runs on the face's native data from toNative, with the RGB flag set.
            return instance.wearMask(RGB, width, height, true, f.nativeData);
        }finally{
            returnInstance(instance);
        }
    }

    @Override
    public void nativeNv21DetectFace(byte[] nv21, int width, int height, List<CodeInfo> faceInfo) {
        int[] buffer = faceBuffer.get();
        ZyfAndroidArmBridge instance  = applyInstance();
        try{
            setInstanceParam(instance,RuntimeParam.threadNumber);
            setInstanceParam(instance,RuntimeParam.minFaceSize);
            // NV21 detection takes no detection mode.
            int result = instance.nv21Detect(nv21,width,height,buffer);
            for (int i = 0; i < result; ++i) {
                NativeFaceInfo tmp = instance.makeNativeFaceInfo(buffer, i
                        * SeltaRenEngine.RECORD_SIZE);
                tmp.setAngle(instance.getAngle(nv21, width, height, false, buffer, i
                        * SeltaRenEngine.RECORD_SIZE));
                faceInfo.add(tmp);
            }
        }finally{
            returnInstance(instance);
        }
    }

    @Override
    public byte[] nativeNv21GetFaceFeature(byte[] nv21, int width, int height, CodeInfo faceInfo) {
        ZyfAndroidArmBridge instance = applyInstance();
        try {
            // A null face fails fast with a NullPointerException carrying this message, before any
            // native call.
            NativeFaceInfo f = instance.toNative(Preconditions.checkNotNull(faceInfo, "faceInfo is null"));
            setInstanceParam(instance, RuntimeParam.threadNumber);
            return instance.getFeature(nv21, width, height, false, f.nativeData);
        } finally {
            returnInstance(instance);
        }
    }
    @Override
    public CodeInfo[] nativeNv21DetectAndGetFeatures(byte[] nv21, int width, int height) {
        List<CodeInfo> faceInfo = new ArrayList<CodeInfo>();
        // Detection and each feature extraction borrow and return pool instances separately, so
        // other threads can use those instances between the steps.
        nativeNv21DetectFace(nv21,width,height,faceInfo);
        List<CodeInfo> out = new ArrayList<CodeInfo>(faceInfo.size());
        for(CodeInfo face:faceInfo){
            // The feature is stored in face. Faces that end up with no code are left out of
            // the result.
            face.setCode(nativeNv21GetFaceFeature(nv21,width,height,face));
            if(null != face.getCode()){
                out.add(face);
            }
        }
        return out.toArray(new CodeInfo[out.size()]);
    }
    @Override
    public Boolean nativeNv21WearMask(byte[] nv21, int width, int height, CodeInfo face) {
        ZyfAndroidArmBridge instance = applyInstance();
        try {
            NativeFaceInfo f = instance.toNative(face);
            setInstanceParam(instance, RuntimeParam.threadNumber);
            return instance.wearMask(nv21, width, height, false, f.nativeData);
        } finally {
            returnInstance(instance);
        }
    }

    /**
     * 全局运行环境参数
     */
    private final HashMap<RuntimeParam,Object> globalRuntimeParams=new HashMap<RuntimeParam,Object>();
    /**
     * {@link #globalRuntimeParams} 读写锁
     */
    private final ReentrantReadWriteLock globalParamLock = new ReentrantReadWriteLock();
    /**
     * 线程局部运行环境参数
     */
    private static final ThreadLocal<Map<RuntimeParam,Object>> localRuntimeParams = new ThreadLocal<Map<RuntimeParam,Object>>() ;
    /**
     * {@link ZyfAndroidArmBridge} 实例对象池
     */
    private static final GenericObjectPool<ZyfAndroidArmBridge> pool;
    static{
        // Class.forName with one argument initializes the bridge class, so its static setup,
        // including the CONFIG read below, runs before the pool exists; if the class is missing,
        // this class fails to initialize.
        try {
            Class.forName(ZyfAndroidArmBridge.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        // Keeps the pool from registering a JMX MBean.
        config.setJmxEnabled(false);
        // New bridge instances come from BridgeInstanceFactory, and the remaining limits are
        // GenericObjectPoolConfig defaults, under which a borrower waits while all instances are
        // out.
        pool	= new GenericObjectPool<ZyfAndroidArmBridge>(
                new BridgeInstanceFactory(),
                config);
        int concurrency = ZyfAndroidArmBridge.CONFIG.getConcurrency();
        // A concurrency of zero or less leaves concurrentLock unset, while a positive value
        // installs a ShareLock of that size.
        if(concurrency>0){
            concurrentLock = new ShareLock(concurrency);
        }
    }

    /**
     * The write lock keeps updates from interleaving with the reads in setInstanceParam. A null
     * value is stored as a real entry and later passed to the instance as null.
     */
    public FaceApiZyfAndroid setGlobalRuntimeParam(RuntimeParam name, Object value)
    {
        Assert.notNull(name, "name");
        globalParamLock.writeLock().lock();
        try{
            globalRuntimeParams.put(name, value);
        }finally{
            globalParamLock.writeLock().unlock();
        }
        return this;
    }
    public FaceApiZyfAndroid setLocalRuntimeParam(RuntimeParam name, Object value)
    {
        Assert.notNull(name, "name");
        // The map is created lazily, once per thread, and its entries override the global ones for
        // that thread only.
        Map<RuntimeParam,Object> m= localRuntimeParams.get();
        if(null == m){
            m = new HashMap<RuntimeParam,Object>();
            localRuntimeParams.set(m);
        }
        m.put(name, value);
        return this;
    }

    public FaceApiZyfAndroid removeLocalRunTimeParam() {
        // Drops every local parameter of the current thread at once; on threads that are reused,
        // the values would otherwise carry into later calls.
        localRuntimeParams.remove();
        return this;
    }
    /**
     * 对实例设置参数
     * @param instance {@link ZyfAndroidArmBridge}实例
     * @param name 运行参数
     */
    private void setInstanceParam(ZyfAndroidArmBridge instance, RuntimeParam name)
    {
        // Lookup order is the thread-local entry first, then the global map under the read lock.
        // If neither holds name, setRuntimeParam is not called and the instance keeps the value it
        // already had, which for a pooled instance may come from an earlier borrower.
        Map<RuntimeParam,Object> m = localRuntimeParams.get();
        if(null!=m && m.containsKey(name)){
            instance.setRuntimeParam(name, m.get(name) );
        }else{
            globalParamLock.readLock().lock();
            try{
                if(globalRuntimeParams.containsKey(name)){
                    instance.setRuntimeParam(name, globalRuntimeParams.get(name));
                }
            }finally{
                globalParamLock.readLock().unlock();
            }
        }
    }

    @Override
    public FeatureSe getFeatureSe() {
        // Feature search is served by the shared ZyfFeatureSe instance.
        return ZyfFeatureSe.INSTANCE;
    }

    /**
     * @return 返回一个空闲的 {@link ZyfAndroidArmBridge}实例
     */
    private static ZyfAndroidArmBridge applyInstance(){
        try {
            // Unchecked exceptions from borrowing pass through as they are, and checked ones are
            // wrapped in RuntimeException.
            return pool.borrowObject();

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 归还实例
     * @param obj 要归还的实例
     */
    private static void returnInstance(ZyfAndroidArmBridge obj){
        // Every borrowed instance must come back through here, which is why each caller returns it
        // in finally.
        pool.returnObject(obj);
    }
}
