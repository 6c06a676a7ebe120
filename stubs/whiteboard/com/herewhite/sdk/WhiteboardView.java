// Stand-in for the Netless (Herewhite) whiteboard's WhiteboardView: a plain view (not the SDK's web view) that draws
// the strokes of the board room it joined (WhiteSdk.joinRoom) and, while that room takes its input, makes strokes of
// the touches with the member state's pencil (colour, width) or removes the strokes the eraser passes over.
package com.herewhite.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.herewhite.sdk.domain.Appliance;

public class WhiteboardView extends View {
    Room room;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (room == null) return;
        float d = getResources().getDisplayMetrics().density;
        for (Room.Stroke s : room.board.strokes()) {
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width * d);
            Path p = new Path();
            for (int i = 0; i < s.points.size(); i += 2) {
                float x = s.points.get(i) * getWidth(), y = s.points.get(i + 1) * getHeight();
                if (i == 0) p.moveTo(x, y);
                else p.lineTo(x, y);
            }
            canvas.drawPath(p, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (room == null || room.inputDisabled || getWidth() == 0 || getHeight() == 0) return false;
        float x = e.getX() / getWidth(), y = e.getY() / getHeight();
        if (Appliance.ERASER.equals(room.memberState.getCurrentApplianceName())) {
            // the eraser takes away each stroke within a finger's width (12 dp) of the touch
            room.board.erase(x, y, 12 * getResources().getDisplayMetrics().density, getWidth(), getHeight());
        } else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            room.board.begin(room, x, y);
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE || e.getActionMasked() == MotionEvent.ACTION_UP) {
            room.board.extend(room, x, y);
        }
        return true;
    }
}
