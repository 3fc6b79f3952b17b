// Stand-in for net.gdface.sdk.MatType (not served): the constant this project uses.
package net.gdface.sdk;

public enum MatType {
    RGB
}
