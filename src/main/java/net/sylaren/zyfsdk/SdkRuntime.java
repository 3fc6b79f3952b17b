/*
 * Holds the application Context in a volatile static, visible across threads; it is null until the
 * application sets it.
 */
package net.sylaren.zyfsdk;

import android.content.Context;

/**
 * SDK运行环境，应用设置其 {@link Context}
 */
public class SdkRuntime {
    private static volatile Context context;

    public static void setContext(Context context) {
        SdkRuntime.context = context;
    }
    public static Context getContext() {
        return context;
    }
}
