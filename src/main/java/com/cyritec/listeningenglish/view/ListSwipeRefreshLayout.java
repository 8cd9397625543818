/*
 * Lets a swipe-to-refresh pull start only while the attached RecyclerView is scrolled to its top,
 * by answering the base layout's question of whether its child can still scroll up.
 */
package com.cyritec.listeningenglish.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A pull starts a refresh only when the list set through setRecyclerView is at its top.
 */
public class ListSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView recyclerView;

    public ListSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (recyclerView != null) {
            // Direction -1 means toward the start; true keeps the gesture as a list scroll.
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
