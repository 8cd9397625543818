/*
 * moveItem gets a row's position before and after a drag; removeItem gets the swiped row's
 * position.
 */
package com.cyritec.listeningenglish.listener;

/**
 * Receives the drags and swipes that DragCallback reads from ItemTouchHelper.
 */
public interface ItemTouchListener {

    void moveItem(int oldPos, int newPos);

    void removeItem(int position);
}
