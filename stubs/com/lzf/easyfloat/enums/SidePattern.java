/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: where a dragged float
 * settles. Written from this project's callers; the stand-in does not move floats.
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    RESULT_SIDE
}
