// Stand-in for net.gdface.sdk.FAngle (not served): a face's angle in degrees.
package net.gdface.sdk;

import java.io.Serializable;

public class FAngle implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int yaw, pitch, roll;

    public FAngle(int yaw, int pitch, int roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
    public int getYaw() {
        return yaw;
    }
    public int getPitch() {
        return pitch;
    }
    public int getRoll() {
        return roll;
    }
}
