// Stand-in for net.gdface.license.RegStatus (not served): the constants this project uses.
package net.gdface.license;

public enum RegStatus {
    REG_FAIL_TO_GET_DEVICE_SERIAL, REG_DATA_ERR, REG_INVALID_SERIAL, REG_UNKNOW_ERROR
}
