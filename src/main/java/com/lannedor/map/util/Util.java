package com.lannedor.map.util;

import android.content.Context;

public class Util {

    public static float dp2pixel(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
