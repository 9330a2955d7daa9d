// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure), which is not on Maven Central.
// It does nothing: no analytics are sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
