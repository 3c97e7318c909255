package com.seltanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a callback.
 */
public class ObservableScrollView extends ScrollView {
    /** Direction passed to onScroll: the content moved up (t grew), or down. */
    public static final int SCROLL_DOWN = 1, SCROLL_UP = 16;
    private OnScrollChangedCallback callback;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
            callback.onScroll(l, t, t > oldt ? SCROLL_DOWN : SCROLL_UP);
            callback.onScrollt(t);
        }
    }

    public interface OnScrollChangedCallback {
        /** t is the distance scrolled from the top. */
        void onScroll(int l, int t, int oritention);

        void onScrollt(int t);
    }
}
