/*
 * Keeps a single selection among RadioButtons at any depth. Each view added to this layout is
 * walked recursively, and every RadioButton found gets the same change listener. When a button
 * becomes checked, that listener unchecks every other button in the current tree and then reports
 * the checked button's id. The walk runs only in addView, so a button must already be inside a
 * child when that child is added.
 */
package com.seltanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A RadioGroup whose RadioButtons may sit inside child layouts (e.g. one wrapped in a
 * FrameLayout): checking one unchecks all the others and tells the listener.
 */
public class NestRadioGroup extends LinearLayout {
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean protectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking the others fires this listener again with isChecked false. The flag and
            // the false check both make those nested calls return at once, so the outer listener
            // hears about one selection once.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            protectFromCheckedChange = true;
            // The walk starts at this layout, not at the tapped button's parent, so buttons in
            // sibling wrappers are reached too.
            for (RadioButton rb : radioButtons(NestRadioGroup.this)) {
                if (rb != buttonView) {
                    rb.setChecked(false);
                }
            }
            protectFromCheckedChange = false;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(NestRadioGroup.this, buttonView.getId());
            }
        }
    };

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        for (RadioButton rb : radioButtons(child)) {
            rb.setOnCheckedChangeListener(childListener);
        }
    }

    /** The first RadioButton inside layout, or null. */
    public RadioButton findRadioButton(ViewGroup layout) {
        List<RadioButton> list = radioButtons(layout);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The walk is depth-first in child order, so findRadioButton returns the first button in
     * layout order. A view that is neither a RadioButton nor a ViewGroup yields an empty list.
     */
    private static List<RadioButton> radioButtons(View view) {
        List<RadioButton> list = new ArrayList<RadioButton>();
        if (view instanceof RadioButton) {
            list.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                list.addAll(radioButtons(group.getChildAt(i)));
            }
        }
        return list;
    }
}
