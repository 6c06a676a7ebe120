// Stand-in for MagicIndicator: a FrameLayout that follows a pager. The child views of its first child are the
// tabs: the selected tab is marked selected and a line under the tabs slides with the page offset.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private float offset;

    public MagicIndicator(Context context) {
        this(context, null);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFFFF5A8C);
    }

    private ViewGroup tabs() {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        return first instanceof ViewGroup ? (ViewGroup) first : null;
    }

    public void onPageSelected(int position) {
        this.position = position;
        ViewGroup tabs = tabs();
        if (tabs != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This stub draws its own fixed-color line under the tabs, unlike MagicIndicator, which hands
     * page events to the navigator set through setNavigator and draws nothing itself.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ViewGroup tabs = tabs();
        if (tabs == null || position >= tabs.getChildCount()) return;
        View from = tabs.getChildAt(position);
        View to = position + 1 < tabs.getChildCount() ? tabs.getChildAt(position + 1) : from;
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * offset + tabs.getLeft();
        float right = from.getRight() + (to.getRight() - from.getRight()) * offset + tabs.getLeft();
        float h = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - h, right, getHeight(), paint);
    }
}
