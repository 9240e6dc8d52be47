package com.lannoro.lib.util;

import android.content.Context;

/**
 * dp and px conversion.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
