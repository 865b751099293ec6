/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: when a float is shown.
 * Written from this project's callers; only ALL_TIME (shown over every app) is used.
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ALL_TIME
}
