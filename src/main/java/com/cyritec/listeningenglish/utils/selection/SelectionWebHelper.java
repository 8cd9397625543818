/*
 * create registers one helper on a WebView as SelectionBridge. The page's script then calls
 * onSelectionStart, onWordSelected and onSelectionEnd, and each call is passed on to the
 * SelectionListener when one is set. These calls arrive on a WebView thread, so a listener must
 * move to the main thread before touching views.
 */
package com.cyritec.listeningenglish.utils.selection;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyritec.listeningenglish.utils.Logger;

/**
 * Hears the words selected in a transcript. The page's script, assets/dict/android.selection.js,
 * calls this object's methods through the JavaScript interface "SelectionBridge".
 */
public class SelectionWebHelper {

    public interface SelectionListener {
        void onWordSelected(String word);

        void onSelectionStart();

        void onSelectionEnd();
    }

    private SelectionListener selectionListener;

    public static SelectionWebHelper create(Activity activity, WebView webView) {
        SelectionWebHelper helper = new SelectionWebHelper();
        // The page sees this object only after its next load, so create must run before the
        // transcript is loaded; only @JavascriptInterface methods are reachable from the script.
        webView.addJavascriptInterface(helper, "SelectionBridge");
        return helper;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void onScaleChanged(float oldScale, float newScale) {
        Logger.debug("SelectionWebHelper", "Scale " + oldScale + " -> " + newScale);
    }

    /**
     * Called by the script, off the main thread, once a selection has settled.
     */
    @JavascriptInterface
    public void onWordSelected(String word) {
        // Null and blank selections are dropped; the word itself is passed on untrimmed.
        if (selectionListener != null && word != null && word.trim().length() > 0) {
            selectionListener.onWordSelected(word);
        }
    }

    @JavascriptInterface
    public void onSelectionStart() {
        if (selectionListener != null) {
            selectionListener.onSelectionStart();
        }
    }

    @JavascriptInterface
    public void onSelectionEnd() {
        if (selectionListener != null) {
            selectionListener.onSelectionEnd();
        }
    }
}
