/*
 * Pads a row index with a leading zero to two digits; 123 stays "123".
 */
package com.cyritec.listeningenglish.format;

import java.util.Locale;

public class IndexFormatter {

    /**
     * The index shown before a row's time, at least two digits: 3 gives "03".
     */
    public static String format(int index) {
        return String.format(Locale.US, "%02d", index);
    }
}
