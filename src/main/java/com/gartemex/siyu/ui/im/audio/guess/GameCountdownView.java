/*
 * Draws a circular countdown: a full background ring, a clockwise arc that grows from the top as
 * time passes, and the remaining seconds as text centred inside. startTime cancels any running
 * timer and starts a CountDownTimer whose ticks recompute the arc angle and label, then request a
 * redraw with postInvalidate. When the timer ends, or finishTime forces it, the listener receives
 * the state last given to setState, so the state must be set before the end is reached;
 * destroyTime stops the timer without notifying.
 */
package com.gartemex.siyu.ui.im.audio.guess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.gartemex.siyu.LApplication;

public class GameCountdownView extends View {

    public static final int STATE_RULE = 1000;
    public static final int STATE_SELECT_WORDS = 2000;
    public static final int STATE_DRAWING = 3000;
    public static final int STATE_THUMB = 4000;
    /**
     * Not read by drawing; only passed to the listener's onFinish so it can tell which phase
     * ended.
     */
    private int mState = STATE_RULE;
    /**
     * Arc stroke width in pixels; also sets the insets used for the circle's centre and radius in
     * draw.
     */
    private int paintStroke = 8;
    private Paint mCountDownLinePaint;//圆弧画笔
    private Paint mCountDownTextPaint;//文字画笔
    /**
     * Arc length in degrees, 0 at start and rising toward 360 as the countdown runs.
     */
    private int mSweepAngle = 0;
    private int mWidth;
    private CountdownEventListener eventListener;//完成事件监听
    private String showTimeText = "";//显示文字
    private int[] colorArray = {Color.parseColor("#2773FF"), Color.parseColor("#27C0D2"), Color.parseColor("#40C66E")};
    CountDownTimer countDownTimer;

    public void setState(int state) {
        mState = state;
    }


    public GameCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public GameCountdownView(Context context) {
        this(context, null);
    }

    public GameCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        mCountDownLinePaint = new Paint();
        mCountDownLinePaint.setStrokeWidth(10); // 线宽
        mCountDownLinePaint.setAntiAlias(true);
        mCountDownLinePaint.setStyle(Paint.Style.STROKE);
        mCountDownTextPaint = new Paint();
        mCountDownTextPaint.setColor(Color.BLUE);
        mCountDownTextPaint.setAntiAlias(true);
        mCountDownTextPaint.setTextSize(sp2px(10));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Subtracting half the stroke leaves room for the arc's edge; a measured width of 100
        // gives mWidth 96.
        mWidth = getMeasuredWidth() - paintStroke / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The same value serves as both x and y of the centre, so the ring assumes a square view.
        // Width 100 gives centre 52 and radius 52 - 12 = 40.
        int centerX = mWidth / 2 + paintStroke / 2;
        drawCircle(canvas, centerX, centerX - paintStroke / 2 * 3);
        Rect rect = new Rect();
        mCountDownTextPaint.getTextBounds(showTimeText, 0, showTimeText.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();
        // Adding half the text height to y puts the baseline below the centre so the text appears
        // vertically centred.
        canvas.drawText(showTimeText, centerX - textWidth / 2, centerX + textHeight / 2, mCountDownTextPaint);
    }

    private void drawCircle(Canvas canvas, int x, int r) {
        mCountDownLinePaint.setColor(Color.parseColor("#FFDB91F1"));
        // The background ring is 2 px thinner than the progress arc drawn over it.
        mCountDownLinePaint.setStrokeWidth(paintStroke - 2);
        mCountDownLinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, x, r, mCountDownLinePaint);
        RectF oval = new RectF(x - r, x - r, x + r, x + r);
        mCountDownLinePaint.setColor(Color.parseColor("#FFFF00A0"));
        mCountDownLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mCountDownLinePaint.setStrokeWidth(paintStroke);
        // Start angle 270 is the top of the circle; a positive sweep runs clockwise.
        canvas.drawArc(oval, 270, mSweepAngle, false, mCountDownLinePaint);
    }

    public void startTime(int time) {
        showTimeText = time + "s";
        // Cancelling the old timer first stops it from firing its own finish event after a
        // restart.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 短倒计时每 200ms 刷新一次，长倒计时每秒刷新
        int tickTime = time <= 15 ? 200 : 1000;
        countDownTimer = new CountDownTimer(time * 1000, tickTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (time <= 15) {
                    // Short countdowns step in 200 ms units, time*5 in total. For time 10 and 8000
                    // ms left: 40 units left, 10 elapsed, sweep 360/50*10 = 72, label 10 - 10/5 =
                    // 8s.
                    mSweepAngle = (int) (360.0 / (time * 5) * (time * 5 - millisUntilFinished / 200));
                    showTimeText = time - (time * 5 - millisUntilFinished / 200) / 5 + "s";
                } else {
                    // For time 30 and 20000 ms left: 10 s elapsed, sweep 360/30*10 = 120, label
                    // 20s.
                    mSweepAngle = (int) (360.0 / time * (time - millisUntilFinished / 1000));
                    showTimeText = (millisUntilFinished / 1000) + "s";
                }
                postInvalidate();
            }

            @Override
            public void onFinish() {
                // Cleared so later finishTime or destroyTime calls find no running timer.
                countDownTimer = null;
                if (eventListener != null) {
                    eventListener.onFinish(mState);
                }

            }

        };
        countDownTimer.start();
    }

    public void setCountdownEventListener(CountdownEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void removeEventListener() {
        this.eventListener = null;
    }

    /**
     * 销毁时间计时器但是不触发事件
     */
    public void destroyTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 立即触发计时器的完成事件
     */
    public void finishTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Invokes the callback directly after cancelling, which clears the field and notifies
            // the listener with the current state.
            countDownTimer.onFinish();
        }
    }

    protected int sp2px(float spValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel.
        return (int) (spValue * LApplication.app.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public interface CountdownEventListener {
        /**
         * nowState is the value last passed to setState, or STATE_RULE if it was never called.
         */
        void onFinish(int nowState);
    }
}
