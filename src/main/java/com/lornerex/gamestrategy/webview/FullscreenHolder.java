package com.lornerex.gamestrategy.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a full-screen video view: black, and keeps the touches from the page below.
 */
class FullscreenHolder extends FrameLayout {
    FullscreenHolder(FullscreenableChromeClient client, Context context) {
        super(context);
        // Black, so the page does not show around a video smaller than the screen.
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch, including those no child handled.
        return true;
    }
}
