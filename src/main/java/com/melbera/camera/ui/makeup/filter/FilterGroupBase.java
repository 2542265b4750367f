/*
 * Abstract base with no members of its own, extending GPUImageFilterGroup.
 */
package com.melbera.camera.ui.makeup.filter;

import com.ox.gpuimage.GPUImageFilterGroup;

public abstract class FilterGroupBase extends GPUImageFilterGroup {

}
