/*
 * Runs MainActivity through full setup with native graphics in a phone-sized configuration. It
 * waits until the latest lessons have either loaded or failed and gives image loading a second. It
 * then draws the whole decor view into a bitmap and writes it out as a PNG. Nothing is asserted;
 * the result is the image file.
 */
package com.cyritec.listeningenglish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.adapter.SongAdapter;
import com.genify.bbclearningenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: MainActivity in Robolectric, its host, best with the stand-in songs
 * server running. Saves what the screen shows to target/screen.png. Run by the README's start command,
 * not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Unlike Screens.startEmpty, no saved state is passed, so the activity shows its first
        // screen and asks for lessons.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        // The lessons, or without the server the error footer.
        Await.waitFor("the latest lessons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((SongAdapter) list.getAdapter()).getStatus() != SongAdapter.LoadStatus.LOADING;
            }
        });
        // Time for the thumbnails.
        Thread.sleep(1000);
        // Runs whatever the image loading has posted to the main thread, before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which follows the qualifiers in the Config
        // annotation.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory doesn't exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved what MainActivity shows to target/screen.png");
    }
}
