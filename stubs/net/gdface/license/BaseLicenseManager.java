// Stand-in for net.gdface.license.BaseLicenseManager (not served): only what this project calls.
package net.gdface.license;

public abstract class BaseLicenseManager implements LicenseManager {
    /** drops trailing '\0' characters */
    protected static String removeZeroEnd(String value) {
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == '\0') {
            --end;
        }
        return value.substring(0, end);
    }
}
