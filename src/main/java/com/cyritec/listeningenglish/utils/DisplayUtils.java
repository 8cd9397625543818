/*
 * Converts dp to pixels by the screen's density: 8 dp at density 2.0 gives 16 px.
 */
package com.cyritec.listeningenglish.utils;

import android.content.Context;

public class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
