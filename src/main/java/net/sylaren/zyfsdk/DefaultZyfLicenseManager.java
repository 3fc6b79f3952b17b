/*
 * Handles licensing for the native SDK. A license string is accepted only if a throwaway bridge
 * starts with it, and the device serial is read from the native engine and returned as Base64.
 * Online licensing sends that serial to the server through ZYRegister.
 */
package net.sylaren.zyfsdk;

import android.util.Base64;

import com.seltaren.facemodel.SeltaRenEngine;
import com.seltaren.facemodel.ZYRegister;

import java.util.Arrays;

import net.gdface.license.BaseLicenseManager;
import net.gdface.license.RegStatus;
import net.gdface.license.RegisterException;
import net.gdface.utils.Judge;

/**
 * 中易智面摄授权管理器实现类
 */
public class DefaultZyfLicenseManager extends BaseLicenseManager {

    @Override
    public boolean validateLicense(String algorithm, String licenseString) {
        // 参数无效则返回false
        if(Judge.isEmpty(algorithm) || Judge.isEmpty(licenseString)){
            return false;
        }
        // 移除末尾的ZERO
        String str1 = removeZeroEnd(algorithm);
        String str2 = removeZeroEnd(licenseString);
        // The temporary bridge exists only for this check and is destroyed in finally, even when
        // init throws.
        ZyfAndroidArmBridge tmp = new ZyfAndroidArmBridge();
        try{
            SdkStatus sdkStatus = ZyfAndroidArmBridge.init(str2, tmp);

            return SdkStatus.SDK_INIT_OK == sdkStatus;
        }finally{
            tmp.destroy();
        }
    }

    @Override
    public String getDevicesSerial(String key) throws RegisterException {
        byte[] recvData = new byte[256];
        // length[0] starts at the buffer capacity of 256, and its value after the call sets how
        // many bytes are Base64-encoded.
        int[] length = new int[]{recvData.length};
        Arrays.fill(recvData, (byte)0);
        int retval = SeltaRenEngine.ZYGetKeyCode(recvData, length, key, SdkRuntime.getContext());
        if (0 == retval) {
            return new String(Base64.encode(recvData,0, length[0], Base64.DEFAULT));
        }
        throw new RegisterException(RegStatus.REG_FAIL_TO_GET_DEVICE_SERIAL);
    }


    @Override
    public boolean licenseOnlineSupported() {
        return true;
    }
    @Override
    public String licenseOnline(String algorithm) throws RegisterException {
        // The algorithm argument serves as the key for reading the serial.
        String encryptionSerial = getDevicesSerial(algorithm);
        return ZYRegister.onlineAuthorization(encryptionSerial);
    }

}
