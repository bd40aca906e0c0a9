/*
 * Passes each scroll-position change on to at most one listener, after the base class has handled
 * it; setting a listener replaces the previous one, and null stops the passing on.
 */
package com.alreno.neuralart.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener of every scroll change.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollChangedListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener onScrollChangedListener = null;
    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        onScrollChangedListener = listener;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the change ends at super and nothing else hears of it.
        if(onScrollChangedListener != null) onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    }
}
