// Stand-in for the Netless whiteboard's Room: one member's place in a board room. The rooms of one uuid share their
// board in-process (as the IM stand-in shares chat rooms), so what the drawer draws shows on the other members' views.
package com.herewhite.sdk;

import android.graphics.Color;

import com.herewhite.sdk.domain.MemberState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {
    private static final Map<String, Board> BOARDS = new HashMap<>();

    final Board board;
    final WhiteboardView view;
    MemberState memberState = new MemberState();
    boolean inputDisabled;

    Room(String uuid, WhiteboardView view) {
        synchronized (BOARDS) {
            Board b = BOARDS.get(uuid);
            if (b == null) BOARDS.put(uuid, b = new Board());
            board = b;
        }
        this.view = view;
        view.room = this;
        board.add(view);
    }

    public void setMemberState(MemberState memberState) {
        this.memberState = memberState;
    }

    /** While disabled, touches on this member's view draw nothing. */
    public void disableDeviceInputs(boolean disable) {
        inputDisabled = disable;
    }

    /** Removes every stroke of the board, for all its members. */
    public void cleanScene(boolean retainPpt) {
        board.clear();
    }

    public void disconnect() {
        board.remove(view);
        if (view.room == this) view.room = null;
        view.postInvalidate();
    }

    /** A line drawn with the pencil: its colour, width (dp) and points as fractions of the view's width and height. */
    static final class Stroke {
        final int color;
        final float width;
        final List<Float> points = new ArrayList<>();

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    /** The strokes of one board room and the views that show them. */
    static final class Board {
        private final List<Stroke> strokes = new ArrayList<>();
        private final List<WhiteboardView> views = new ArrayList<>();
        private final Map<Room, Stroke> drawing = new HashMap<>();

        synchronized List<Stroke> strokes() {
            return new ArrayList<>(strokes);
        }

        synchronized void add(WhiteboardView v) {
            views.add(v);
        }

        synchronized void remove(WhiteboardView v) {
            views.remove(v);
        }

        void begin(Room by, float x, float y) {
            int[] c = by.memberState.getStrokeColor();
            Stroke s = new Stroke(Color.rgb(c[0], c[1], c[2]), (float) by.memberState.getStrokeWidth());
            synchronized (this) {
                strokes.add(s);
                drawing.put(by, s);
            }
            extend(by, x, y);
        }

        void extend(Room by, float x, float y) {
            synchronized (this) {
                Stroke s = drawing.get(by);
                if (s == null) return;
                s.points.add(x);
                s.points.add(y);
            }
            changed();
        }

        void erase(float x, float y, float radius, int w, int h) {
            synchronized (this) {
                strokes.removeIf(s -> {
                    for (int i = 0; i < s.points.size(); i += 2)
                        if (Math.hypot((s.points.get(i) - x) * w, (s.points.get(i + 1) - y) * h) <= radius) return true;
                    return false;
                });
            }
            changed();
        }

        void clear() {
            synchronized (this) {
                strokes.clear();
                drawing.clear();
            }
            changed();
        }

        private void changed() {
            for (WhiteboardView v : new ArrayList<>(views)) v.postInvalidate();
        }
    }
}
