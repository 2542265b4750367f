/*
 * Callback receiving a selected MakeupCallback, optionally with a refresh flag.
 */
package com.melbera.camera.ui.makeup.listener;

public interface BeanSelectListener {

    void onSelect(MakeupCallback bean, boolean refresh);

    void onSelect(MakeupCallback bean);
}
