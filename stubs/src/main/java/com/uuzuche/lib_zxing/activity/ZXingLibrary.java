// Stand-in for lib-zxing (not served): the app calls this once at start; the stand-in scanner has no viewfinder to size, so it keeps nothing.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
