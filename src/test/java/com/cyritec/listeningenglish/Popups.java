/*
 * Finds the list of the popup menu in the most recently added window and clicks the item with the
 * given title, failing the test when no item matches. The window list is read by reflection from
 * WindowManagerGlobal's private mViews field, and the last view in it is taken as the popup.
 */
package com.cyritec.listeningenglish;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.fail;

/**
 * Picks an item of the popup menu shown last, as a tap on it would.
 */
public class Popups {

    @SuppressWarnings("unchecked")
    public static void click(String title) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field viewsField = global.getClass().getDeclaredField("mViews");
        viewsField.setAccessible(true);
        List<View> windows = (List<View>) viewsField.get(global);
        ListView list = findList(windows.get(windows.size() - 1));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a MenuItem. Its title is compared through String.valueOf, so
            // styled title text still matches its plain characters.
            if (title.equals(String.valueOf(((MenuItem) adapter.getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no popup item " + title);
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, or null if the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
