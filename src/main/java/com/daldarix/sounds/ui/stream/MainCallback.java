/*
 * One no-argument callback for reacting to an action.
 */
package com.daldarix.sounds.ui.stream;

public interface MainCallback {
    void onAction();
}
