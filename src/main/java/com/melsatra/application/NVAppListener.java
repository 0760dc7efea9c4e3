/*
 * One argument-free callback, onUILogoutComplete, returning nothing to the caller.
 */
package com.melsatra.application;

public interface NVAppListener {
    void onUILogoutComplete();
}
