/*
 * Polling helpers for Robolectric tests: each pass runs the paused main looper so callbacks posted
 * from worker threads are delivered, then checks the condition.
 */
package com.cyritec.listeningenglish;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds, for work that Volley or a download thread finishes
 * off the main thread.
 */
public class Await {

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time, since the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline; if it fails, the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /**
     * Lets a drawer's slide run to its end.
     */
    public static void settle(DrawerLayout drawer) {
        // Each of the 100 passes advances the drag helper and 16 ms of looper time, about 1.6 s in
        // all.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits for a toast with this text to be the latest one shown.
     */
    public static void toast(final String text) throws Exception {
        waitFor("the toast \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
