/*
 * Checks the floating cart button and the dictionary it opens. A tap opens the dictionary WebView
 * blank, and a word selected in a lesson transcript loads that word's page and fills the search
 * box. Dragging moves the button within the screen. With an installed offline dictionary app, the
 * word is broadcast to that app instead. Words come in through the transcript WebView's
 * SelectionBridge JavaScript interface, as the page's script would send them. The cart's
 * visibility follows the stored dictionary and offline setting each time updateCartVisibility is
 * called.
 */
package com.cyritec.listeningenglish;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.selection.SelectionWebHelper;
import com.genify.bbclearningenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {

    /**
     * Taken at construction, so a test can set dictionary settings before start() creates the
     * activity.
     */
    private AppPreferences store = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    private MainActivity activity;
    private View cart;

    private void start() {
        activity = Screens.startEmpty();
        cart = activity.findViewById(R.id.img_cart);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are passed as given and events go straight to the cart view. A down and an
        // up at the same point count as a tap, while a move after a down drags.
        cart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Opens a lesson and returns what its transcript's script calls with a selected word.
     */
    private SelectionWebHelper openTranscript() {
        View lesson = Screens.openLesson(activity, "{\"title\":[\"Ordering a coffee\"],\"voc\":\"\","
                + "\"url_html\":\"" + Screens.FILES + "ee-01.html\",\"url_lesson\":\"" + Screens.FILES + "ee-01.wav\"}");
        WebView transcript = (WebView) lesson.findViewById(R.id.web_transcript);
        // The object registered under "SelectionBridge" is what the page's script calls, so
        // calling onWordSelected on it acts as a selection in the transcript.
        return (SelectionWebHelper) shadowOf(transcript).getJavascriptInterface("SelectionBridge");
    }

    private String dictionaryUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.web_dict)).getLastLoadedUrl();
    }

    @Test
    public void cartTapAndSelectedWordOpenTheDictionary() {
        start();
        assertEquals(View.VISIBLE, cart.getVisibility());
        // No dictionary view exists until the cart is used.
        assertNull(activity.findViewById(R.id.web_dict));
        touch(MotionEvent.ACTION_DOWN, 270, 70);
        touch(MotionEvent.ACTION_UP, 270, 70);
        // With no word given, the dictionary opens on about:blank.
        assertEquals("about:blank", dictionaryUrl());

        // Surrounding spaces are trimmed, so both the URL and the search box get "coffee".
        openTranscript().onWordSelected(" coffee ");
        assertEquals("https://s2.dict-server.example/dict/en_en/coffee", dictionaryUrl());
        assertEquals("coffee", ((EditText) activity.findViewById(R.id.edt_word)).getText().toString());
    }

    @Test
    public void cartDragsWithinTheScreen() {
        start();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cart.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        // The down lands 10 pixels inside the button's margins, and the move goes 100 left and 100
        // down of that point. The margins shift by the same amount, from left to left-100 and from
        // top to top+100.
        touch(MotionEvent.ACTION_DOWN, left + 10, top + 10);
        touch(MotionEvent.ACTION_MOVE, left - 90, top + 110);
        assertEquals(left - 100, params.leftMargin);
        assertEquals(top + 100, params.topMargin);
        // Past the right edge only the vertical move is taken.
        touch(MotionEvent.ACTION_MOVE, left + 500, top + 60);
        assertEquals(left - 100, params.leftMargin);
        assertEquals(top + 50, params.topMargin);
        // A drag is not a tap, so no dictionary opens.
        assertNull(activity.findViewById(R.id.web_dict));
    }

    @Test
    public void offlineDictionarySendsTheWordOnlyWhenChosenOnAndInstalled() {
        // Set before start, so the activity begins with the offline-capable dictionary chosen but
        // offline use off, and the cart shows.
        store.setDictTranslate(SettingTest.OFFLINE_DICT);
        start();
        assertEquals(View.VISIBLE, cart.getVisibility());
        store.setUseDictOffline(true);
        // With offline use on for a dictionary that has pkg_offline, the cart is hidden.
        activity.updateCartVisibility();
        assertEquals(View.GONE, cart.getVisibility());
        SelectionWebHelper transcript = openTranscript();

        // Without the app installed, the selected word only brings up a toast.
        transcript.onWordSelected("milk");
        assertEquals("Please install dictionary application to use dictionary offline", ShadowToast.getTextOfLatestToast());
        PackageInfo dictionary = new PackageInfo();
        dictionary.packageName = "com.example.pocketdict";
        shadowOf(activity.getPackageManager()).installPackage(dictionary);
        transcript.onWordSelected("milk");
        // Once the package is installed, the word goes out as exactly one broadcast. Its action is
        // pkg_offline plus ".CHAT_HEAD", it carries the word in the WORD extra, and no dictionary
        // view opens.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.example.pocketdict.CHAT_HEAD", sent.get(0).getAction());
        assertEquals("milk", sent.get(0).getStringExtra("WORD"));
        assertNull(activity.findViewById(R.id.web_dict));

        // A dictionary without an offline app, or settings that don't parse, keep the button.
        store.setDictTranslate("{\"name\":\"Web\",\"url\":\"https://s2.dict-server.example/web/\",\"pkg_offline\":\"\"}");
        activity.updateCartVisibility();
        assertEquals(View.VISIBLE, cart.getVisibility());
        store.setDictTranslate(SettingTest.OFFLINE_DICT);
        store.setUseDictOffline(false);
        activity.updateCartVisibility();
        assertEquals(View.VISIBLE, cart.getVisibility());
        store.setUseDictOffline(true);
        store.setDictTranslate("not json");
        activity.updateCartVisibility();
        assertEquals(View.VISIBLE, cart.getVisibility());
    }
}
