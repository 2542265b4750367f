package com.melbera.camera.ui.image.compose;

import com.melbera.camera.ui.stash.container.module.ContainerItem;

/**
 * Told of the layers a canvas holds, to keep the composing screen's controls in step.
 */
public interface ComposeListener {
    void onBeanAdded(ContainerItem bean);

    void onBeanRemoved(ContainerItem bean);

    void onBeanChanged();

    void setHasBeans(boolean hasBeans);

    /** 0 while a layer is dragged, 1 after. */
    void setComposeAlpha(float alpha);
}
