/*
 * Hands a WebView's content to Android's print framework.
 */
package com.cyritec.listeningenglish.utils;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;

/**
 * Printing of a lesson's transcript.
 */
public class PrintUtils {

    public static void printWebView(WebView webView, String title, Context context) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // The adapter renders the WebView's loaded page. title names both the job and the
        // document, and the empty attributes leave paper and layout to the print dialog.
        printManager.print(title, webView.createPrintDocumentAdapter(title),
                new PrintAttributes.Builder().build());
    }
}
