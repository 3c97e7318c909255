// Stand-in for finddreams' ViewFlow: a banner AdapterView showing one adapter item at a time, swiped
// left/right, advancing every time span once the auto-flow timer runs; a tap reaches the
// OnItemClickListener with this view as parent. The CircleFlowIndicator follows the current item.
package com.finddreams.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private Adapter adapter;
    private View child;
    private int current, sideBuffer = 1;
    private long timeSpan = 3000;
    private boolean autoFlow;
    private CircleFlowIndicator indicator;
    private float downX;
    private final Runnable flow = new Runnable() {
        @Override
        public void run() {
            setSelection(current + 1);
            postDelayed(this, timeSpan);
        }
    };

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // No observer is registered on the adapter, so later data changes show only at the next
        // setSelection; the library's ViewFlow registers a data set observer and reloads its
        // views.
        this.adapter = adapter;
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return child;
    }

    /**
     * The new item replaces the old one at once; the library scrolls to it with an animation and
     * keeps neighbouring views loaded.
     */
    @Override
    public void setSelection(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        current = count == 0 ? 0 : (position % count + count) % count;
        removeAllViewsInLayout();
        child = count == 0 ? null : adapter.getView(current, null, this);
        if (child != null) {
            addViewInLayout(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        if (indicator != null) {
            indicator.setPosition(sideBuffer, current % sideBuffer);
        }
        requestLayout();
        invalidate();
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = Math.max(1, sideBuffer);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setPosition(sideBuffer, current % sideBuffer);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        autoFlow = true;
        removeCallbacks(flow);
        postDelayed(flow, timeSpan);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flow);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (child != null) {
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                removeCallbacks(flow);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    setSelection(dx < 0 ? current + 1 : current - 1);
                } else if (child != null) {
                    performItemClick(child, current, adapter.getItemId(current));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (autoFlow) {
                    postDelayed(flow, timeSpan);
                }
                return true;
        }
        return true;
    }
}
