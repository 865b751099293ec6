/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: the answer of an
 * overlay permission request. Written from this project's callers.
 */
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
