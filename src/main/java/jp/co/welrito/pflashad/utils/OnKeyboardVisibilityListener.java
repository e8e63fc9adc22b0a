/*
 * Single-method callback that receives a boolean visibility state when notified.
 */
package jp.co.welrito.pflashad.utils;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
