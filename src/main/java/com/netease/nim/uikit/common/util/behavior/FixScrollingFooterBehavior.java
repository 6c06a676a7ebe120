/*
 * Keeps the child's bottom padding equal to the visible part of the AppBarLayout's scroll range,
 * counteracting the downward offset the base behavior applies to the child. Each time the bar
 * moves, the padding is recomputed and applied only when it changes.
 */
package com.netease.nim.uikit.common.util.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (appBarLayout == null) {
            // The first dependency seen is kept and reused; the base behavior depends only on an
            // AppBarLayout, so the cast holds.
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        int bottomPadding = calculateBottomPadding(appBarLayout);
        // Padding is set and layout requested only on an actual change, avoiding a relayout on
        // every scroll step.
        boolean deltaChanged = bottomPadding != child.getPaddingBottom();
        if (deltaChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), bottomPadding);
            child.requestLayout();
        }
        // Reports a change if either the base offset or the padding moved.
        return deltaChanged || result;
    }

    private int calculateBottomPadding(AppBarLayout dependency) {
        int scrollRange = dependency.getTotalScrollRange();
        int top = dependency.getTop();
        // Top runs from 0 when expanded to minus the scroll range when collapsed; with a range of
        // 200 and top -50 the padding is 150, and fully collapsed it is 0.
        return scrollRange + top;
    }
}
