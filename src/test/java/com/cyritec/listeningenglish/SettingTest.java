/*
 * Drives SettingFragment. It picks a font size and a dictionary from the list dialogs, turns on
 * the offline dictionary and follows the install prompt to a market link. It then opens a lesson
 * to check that the chosen size reaches the transcript's WebView. Choices are made by clicking
 * items in the latest AlertDialog, and every change is checked both on screen and in
 * AppPreferences.
 */
package com.cyritec.listeningenglish;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.SettingFragment;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.genify.bbclearningenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * A dictionary entry that has an offline package; WordLookupTest also uses it as the selected
     * dictionary.
     */
    static final String OFFLINE_DICT = "{\"name\":\"Pocket Dictionary\",\"url\":\"https://s2.dict-server.example/pocket/\","
            + "\"pkg_offline\":\"com.example.pocketdict\"}";


    /**
     * Clicks the item at this position in the list of the most recent dialog, as a tap would.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsStoreFontSizeAndDictionary() {
        AppPreferences store = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        MainActivity activity = Screens.startEmpty();
        // The store's dictionary list has a "no dictionary" entry at index 0 and the
        // offline-capable one at index 1.
        store.setDictList("[{\"name\":\"Don't use dictionary\",\"url\":\"\"}," + OFFLINE_DICT + "]");
        View screen = Screens.show(activity, SettingFragment.newInstance());
        // With nothing chosen yet, the screen shows Medium and a dictionary name that is not from
        // the list set above, and the offline box is disabled.
        assertEquals("Medium", text(screen, R.id.txt_font_size));
        assertEquals("English - English Dictionary", text(screen, R.id.txt_dict));
        CheckBox offline = (CheckBox) screen.findViewById(R.id.cb_dict_offline);
        assertFalse(offline.isEnabled());

        screen.findViewById(R.id.layout_font_size).performClick();
        // Index 2 in the font dialog is Large, stored as 2.
        choose(2);
        assertEquals(2, store.getFontSize());
        assertEquals("Large", text(screen, R.id.txt_font_size));

        screen.findViewById(R.id.layout_dict).performClick();
        // Choosing the entry that has pkg_offline enables the offline box.
        choose(1);
        assertEquals("Pocket Dictionary", text(screen, R.id.txt_dict));
        assertTrue(offline.isEnabled());
        // Ticking the box stores the choice and opens a dialog asking to install the dictionary
        // app.
        offline.performClick();
        assertTrue(store.isUseDictOffline());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity start happens on the main looper after the click, so the looper is idled
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The market link names the dictionary's pkg_offline and carries a URL-encoded referrer.
        assertEquals("market://details?id=com.example.pocketdict&referrer=utm_source%3Ddictionary_offline",
                install.getDataString());

        // The next transcript is shown in the large font.
        WebView transcript = (WebView) Screens.openLesson(activity,
                "{\"title\":[\"Lesson\"],\"url_html\":\"\",\"url_lesson\":\"x.wav\"}").findViewById(R.id.web_transcript);
        // Large reaches the transcript as a default font size of 25.
        assertEquals(25, transcript.getSettings().getDefaultFontSize());
    }
}
