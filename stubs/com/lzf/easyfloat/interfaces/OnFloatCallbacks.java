/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: a float's life-cycle
 * callbacks. Written from this project's callers; the stand-in calls createdResult, show, hide and
 * dismiss (it has no dragging, so touchEvent, drag and dragEnd are never called).
 */
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface OnFloatCallbacks {
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void hide(View view);

    void dismiss();

    void touchEvent(View view, MotionEvent event);

    void drag(View view, MotionEvent event);

    void dragEnd(View view);
}
