package com.melbera.camera.ui.entrance.view;

/**
 * 首页显示bean
 */
public interface EntranceItem<T> {

    /*
     * @return item
     */
    T get();

    /*
     * @return item type
     */
    int getType();

}
