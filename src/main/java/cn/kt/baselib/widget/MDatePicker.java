/*
 * Three NumberPicker wheels are laid out side by side with equal weight. After any change to the
 * year or month, update() works out the month range from the year and the day range from both, so
 * the day wheel follows the length of the month and the min and max dates. set() writes year,
 * month and day in that order, with update() between the steps, because each wheel's range depends
 * on the wheels before it. The bounds start at 1900-01-01 and 2100-12-31, and the shown date
 * starts as today.
 */
package cn.kt.baselib.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker of three wheels (year, month, day) whose date is read and written as "yyyy-MM-dd",
 * kept between an optional min and max date (milliseconds).
 */
public class MDatePicker extends LinearLayout {
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();

    public MDatePicker(Context context) {
        this(context, null);
    }

    public MDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Calendar months are zero-based, so 0 is January and 11 is December.
        min.set(1900, 0, 1);
        max.set(2100, 11, 31);
        year = wheel(context);
        month = wheel(context);
        day = wheel(context);
        // Only the year and month wheels listen, because a change of day never moves the range of
        // another wheel.
        NumberPicker.OnValueChangeListener l = (p, o, n) -> update();
        year.setOnValueChangedListener(l);
        month.setOnValueChangedListener(l);
        Calendar now = Calendar.getInstance();
        set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Each wheel gets its value only after update() has bounded it for the values already set.
     */
    private void set(int y, int m, int d) {
        update();
        year.setValue(y);
        update();
        month.setValue(m);
        update();
        day.setValue(d);
    }

    private NumberPicker wheel(Context context) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return p;
    }

    /** Re-bounds the wheels after a change so the shown date stays within min..max. */
    private void update() {
        int y, m;
        year.setMinValue(min.get(Calendar.YEAR));
        year.setMaxValue(max.get(Calendar.YEAR));
        y = year.getValue();
        // For example, with a min of 2020-03-15 and year 2020, the month runs 3..12; in any other
        // year it runs 1..12.
        month.setMinValue(y == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1);
        month.setMaxValue(y == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12);
        m = month.getValue();
        Calendar c = Calendar.getInstance();
        // Day 1 keeps the set from rolling into the next month, so getActualMaximum gives the
        // month's length, for example 29 for February 2024.
        c.set(y, m - 1, 1);
        boolean minMonth = y == min.get(Calendar.YEAR) && m == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = y == max.get(Calendar.YEAR) && m == max.get(Calendar.MONTH) + 1;
        day.setMinValue(minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(maxMonth ? max.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setMinDate(long time) {
        min.setTimeInMillis(time);
        update();
    }

    public void setMaxDate(long time) {
        max.setTimeInMillis(time);
        update();
    }

    /** Takes "yyyy-MM-dd"; text in another form is ignored. */
    public void setDate(String date) {
        if (date == null) return;
        // For "2024-05-07 10:30" this gives "2024", "05" and "07 10:30"; only the first two
        // characters of the last part are parsed.
        String[] p = date.trim().split("-");
        if (p.length < 3) return;
        try {
            set(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
        } catch (NumberFormatException ignored) {
        }
    }

    public String getDate() {
        // The values are zero-padded, for example year 2024, month 5 and day 7 give "2024-05-07".
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
    }

    public void setDividerHeight(int height) {
        // These picker setters exist only from API 29; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            year.setSelectionDividerHeight(height);
            month.setSelectionDividerHeight(height);
            day.setSelectionDividerHeight(height);
        }
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        if (Build.VERSION.SDK_INT >= 29) {
            // NumberPicker takes its text size in pixels. For example, 16sp at a scaled density of
            // 3 gives 48px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
            year.setTextSize(px);
            month.setTextSize(px);
            day.setTextSize(px);
        }
    }
}
