// Stand-in for net.gdface.utils.Judge (not served): only what this project calls.
package net.gdface.utils;

public class Judge {
    public static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }
}
