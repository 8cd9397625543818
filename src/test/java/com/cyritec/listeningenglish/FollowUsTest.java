/*
 * Checks that each follow row opens a VIEW intent with its page address, and that the Facebook row
 * switches to an fb: link whose form depends on the installed Facebook app's version code.
 */
package com.cyritec.listeningenglish;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.FollowUsFragment;
import com.genify.bbclearningenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowUsTest {

    private MainActivity activity;

    private String open(View screen, int row) {
        screen.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // from its own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void rowsOpenTheirPages() {
        activity = Screens.startEmpty();
        View screen = Screens.show(activity, FollowUsFragment.newInstance());

        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", open(screen, R.id.follow_youtube));
        assertEquals("https://twitter.com/example_account", open(screen, R.id.follow_twitter));
        assertEquals("https://www.facebook.com/example.page", open(screen, R.id.follow_facebook));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        // At version code 3002850 the row uses the facewebmodal form and at 3002849 the page form,
        // so the switch lies between these two codes; installing again replaces the record.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example.page", open(screen, R.id.follow_facebook));
        facebook.versionCode = 3002849;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/example.page", open(screen, R.id.follow_facebook));
    }
}
