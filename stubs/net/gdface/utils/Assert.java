// Stand-in for net.gdface.utils.Assert (not served): only what this project calls.
package net.gdface.utils;

public class Assert {
    public static void notNull(Object value, String name) {
        if (null == value) {
            throw new IllegalArgumentException(name + " is null");
        }
    }
}
