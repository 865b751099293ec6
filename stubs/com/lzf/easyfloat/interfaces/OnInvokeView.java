/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: called with the float's
 * inflated layout before it is added. Written from this project's callers.
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
