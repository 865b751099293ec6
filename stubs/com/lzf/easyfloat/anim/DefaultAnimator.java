/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: the default show/hide
 * animation. Written from this project's callers; the stand-in shows floats without animation.
 */
package com.lzf.easyfloat.anim;

public class DefaultAnimator {
}
