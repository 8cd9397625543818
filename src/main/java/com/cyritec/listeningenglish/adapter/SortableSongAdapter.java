/*
 * Adds drag reordering and swipe removal to SongAdapter by implementing the ItemTouchListener that
 * DragCallback calls. Changes are reported to an optional SongActionListener.
 */
package com.cyritec.listeningenglish.adapter;

import android.app.Activity;

import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.listener.ItemTouchListener;
import com.cyritec.listeningenglish.listener.SongActionListener;

import java.util.ArrayList;
import java.util.Collections;

public class SortableSongAdapter extends SongAdapter implements ItemTouchListener {

    private SongActionListener listener;

    public void setListener(SongActionListener listener) {
        this.listener = listener;
    }

    public SortableSongAdapter(Activity activity, ArrayList<Song> songs, boolean showIndex) {
        super(activity, songs, showIndex);
    }

    @Override
    public void moveItem(int oldPos, int newPos) {
        // Adjacent swaps shift the items in between by one place. Example: moving 1 to 3 swaps
        // (1,2) then (2,3), so the song ends at 3 and the others move up.
        if (oldPos < newPos) {
            for (int i = oldPos; i < newPos; i++)
                Collections.swap(songs, i, i + 1);
        } else {
            for (int i = oldPos; i > newPos; i--)
                Collections.swap(songs, i, i - 1);
        }

        notifyItemMoved(oldPos, newPos);
        // Called after every single drag step, not once per finished drag.
        if (listener != null)
            listener.onSaveAll();
    }

    @Override
    public void removeItem(int position) {
        // The song is not removed from songs here; the listener is told first, then the row
        // removal is announced.
        if (listener != null)
            listener.onRemove(position);
        notifyItemRemoved(position);
    }
}
