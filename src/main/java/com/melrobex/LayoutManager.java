package com.melrobex;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out a vertical reel. While scrolling is disabled, neither a touch nor a smooth scroll moves
 * it; scrollToPosition still does.
 */
public class LayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public LayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
