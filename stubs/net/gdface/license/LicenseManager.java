// Stand-in for net.gdface.license.LicenseManager (not served): only what this project calls.
package net.gdface.license;

public interface LicenseManager {
    boolean validateLicense(String algorithm, String licenseString);
    String getDevicesSerial(String key) throws RegisterException;
    boolean licenseOnlineSupported();
    String licenseOnline(String algorithm) throws RegisterException;
}
