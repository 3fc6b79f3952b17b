// Stand-in for net.gdface.sdk.CodeInfo (not served): a face's position, angle and feature code.
package net.gdface.sdk;

import java.io.Serializable;

public class CodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private byte[] code;
    private FRect pos;
    private FAngle angle;

    public byte[] getCode() {
        return code;
    }
    public void setCode(byte[] code) {
        this.code = code;
    }
    public FRect getPos() {
        return pos;
    }
    public void setPos(FRect pos) {
        this.pos = pos;
    }
    public FAngle getAngle() {
        return angle;
    }
    public void setAngle(FAngle angle) {
        this.angle = angle;
    }
}
