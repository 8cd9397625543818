/*
 * onRemove gets the swiped row's position; onSaveAll takes no arguments.
 */
package com.cyritec.listeningenglish.listener;

/**
 * Told by SortableSongAdapter when its order changed or a row was swiped away.
 */
public interface SongActionListener {

    void onSaveAll();

    void onRemove(int pos);
}
