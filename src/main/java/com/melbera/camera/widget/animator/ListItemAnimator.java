package com.melbera.camera.widget.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator for the horizontal goods rows: adds, moves and removes animate, a rebind of an
 * item does not cross-fade (so icons do not flicker when a row is refreshed).
 */
public class ListItemAnimator extends DefaultItemAnimator {
    public ListItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
