/*
 * Reads the theme's listDivider drawable once. It reserves the drawable's thickness as a right and
 * bottom gap on every item, then paints the drawable into those gaps on each draw pass.
 */
package com.seltanix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below and to the right of every item, for grid and list layouts.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int size;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        // Drawable reports -1 for a missing intrinsic height, so the thickness is clamped to at
        // least 1 px and the gap never vanishes.
        size = Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The edges include the child's margins, so the lines sit outside the margins, in the
            // space getItemOffsets reserves.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The bottom strip runs to right + size so it also fills the corner square under the
            // right strip; e.g. with size 2 and a child spanning x 0–100, it covers 0–102.
            divider.setBounds(left, bottom, right + size, bottom + size);
            divider.draw(c);
            divider.setBounds(right, top, right + size, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }
}
