/*
 * Builds the popup once, then adds or removes its view in rootLayout rather than recreating it.
 * show attaches the view and loads a word; while it is shown, the lookup button, the keyboard's
 * search key and close act on it. destroy ends it for good, after which the WebView can't be used.
 */
package com.cyritec.listeningenglish.utils;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.genify.bbclearningenglish.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dictionary shown over the screen: a WebView on the chosen dictionary's url followed by the
 * word, and a field to look up another word. The dictionary button stays above it.
 */
public class DictionaryPopup {

    private final AppPreferences settings;
    private final ImageView cartButton;
    private final ViewGroup rootLayout;
    private final View popupView;
    private final EditText wordEdit;
    private final WebView webView;

    public DictionaryPopup(Activity activity, AppPreferences settings, ImageView cartButton, ViewGroup rootLayout) {
        this.settings = settings;
        this.cartButton = cartButton;
        this.rootLayout = rootLayout;
        // attachToRoot is false, so the popup enters the layout only when show is first called.
        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_dictionary, rootLayout, false);
        wordEdit = popupView.findViewById(R.id.edt_word);
        webView = popupView.findViewById(R.id.web_dict);
        // With a WebViewClient set, links on the dictionary page open in this WebView rather than
        // in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        popupView.findViewById(R.id.btn_lookup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWord(wordEdit.getText().toString().trim());
            }
        });
        wordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the keyboard handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadWord(wordEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        popupView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only detaches the view; the WebView keeps its page, and show can bring it back.
                rootLayout.removeView(popupView);
            }
        });
    }

    /**
     * A null or empty word opens the popup with an empty field and page.
     */
    public void show(String word) {
        // Adding a view that already has a parent throws, so it is added only when detached.
        if (popupView.getParent() == null) {
            rootLayout.addView(popupView);
            cartButton.bringToFront();
        }
        wordEdit.setText(word == null ? "" : word);
        loadWord(word);
    }

    private void loadWord(String word) {
        if (StringUtils.isEmpty(word)) {
            webView.loadUrl("about:blank");
            return;
        }
        try {
            // getDictTranslate holds a JSON object whose "url" is the prefix the word is appended
            // to; "ice cream" is appended as "ice%20cream".
            String url = new JSONObject(settings.getDictTranslate()).getString("url");
            webView.loadUrl(url + Uri.encode(word));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        rootLayout.removeView(popupView);
        webView.destroy();
    }
}
