/*
 * Drags itself: every touch event records the raw finger position, and each move event adds the
 * change since the previous event to the view's left and top margins, then applies the params
 * again.
 */
package com.example.marhy.outfitters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view put on an outfit canvas and dragged with a finger: each move shifts its margins by as much
 * as the finger moved. It has a default size of its own, so it can be added without layout params.
 */
public class StickerView extends FrameLayout {

    private float lastx;
    private float lasty;

    public StickerView(Context context) {
        super(context);
        // 300x300 in pixels; a parent that adds it with other params uses those instead.
        setLayoutParams(new FrameLayout.LayoutParams(300, 300));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Requires margin layout params, so the parent must be a layout whose params extend
            // MarginLayoutParams, such as a FrameLayout.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Uses raw screen coordinates, so the difference is not affected by the view moving
            // under the finger; a move from x 100 to 130 adds 30 to leftMargin.
            params.leftMargin += Math.round(event.getRawX() - lastx);
            params.topMargin += Math.round(event.getRawY() - lasty);
            setLayoutParams(params);
        }
        // Updated on every event, including ACTION_DOWN, so the first move is measured from where
        // the finger went down.
        lastx = event.getRawX();
        lasty = event.getRawY();
        // Consumes every touch so that the rest of the gesture's move events keep coming here.
        return true;
    }
}
