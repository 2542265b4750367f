/*
 * Chains a Gaussian blur stage and a selective blur stage in one filter group and forwards each
 * setting to the stage that owns it. Blur size goes to the Gaussian stage. The exclusion circle,
 * focus point, exclusion blur size, aspect ratio, pressed flag and tip-shadow flag go to the
 * selective stage. Settings can be copied from another instance or packed to and from a six-float
 * array.
 */
package com.ox.gpuimage;

import android.annotation.SuppressLint;

/**
 * A hybrid blur which uses Gaussian and Masked blur
 */
@SuppressLint("WrongCall")
public class GPUImageGaussianSelectiveBlurFilter extends GPUImageFilterGroup {

    /**
     * Gaussian stage, starting with a blur size of 2; only setBlurSize and getBlurSize reach it.
     */
    private GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter(2.f);
    private GPUImageSelectiveBlurFilter selectiveBlurFilter;
    
    public GPUImageGaussianSelectiveBlurFilter(int width, int height) {
        super(null);
        // Width and height are passed only to the selective stage; the Gaussian stage takes no
        // size.
        selectiveBlurFilter = new GPUImageSelectiveBlurFilter(width, height);
        
        // The Gaussian stage is added before the selective stage, which sets their order within
        // the group.
        addFilter(blurFilter);
        addFilter(selectiveBlurFilter);
    }

	public void setExcludeCircleRadius(float excludeCircleRadius) {
		selectiveBlurFilter.setExcludeCircleRadius(excludeCircleRadius);
	}
	
	public float getExcludeCircleRadius() {
		return selectiveBlurFilter.getExcludeCircleRadius();
	}

	public boolean scaleExcludeCircle(float scale) {
		return selectiveBlurFilter.scaleExcludeCircle(scale);
	}

	public float getExcludeCircle() {
		return selectiveBlurFilter.getExcludeCircle();
	}

	public float getFoucsX() {
		return selectiveBlurFilter.getFoucsX();
	}
    
	public float getFoucsY() {
		return selectiveBlurFilter.getFoucsY();
	}

	public void setExcludeCirclePoint(float x, float y) {
		selectiveBlurFilter.setExcludeCirclePoint(x, y);
    }

	public void setExcludeBlurSize(float excludeBlurPercent) {
		selectiveBlurFilter.setExcludeBlurSize(excludeBlurPercent);
	}

	public float getExcludeBlurSize() {
		return selectiveBlurFilter.getExcludeBlurSize();
	}

	public void setAspectRatio(float aspectRatio) {
		selectiveBlurFilter.setAspectRatio(aspectRatio);
    }
	public float getAspectRatio() {
		return selectiveBlurFilter.getAspectRatio();
    }
	
    public void setBlurSize(float size) {
		blurFilter.setBlurSize(size);
    }
    public float getBlurSize() {
		return blurFilter.getBlurSize();
    }

	public void setPressed(boolean value) {
		selectiveBlurFilter.setPressed(value);
	}

	public void setShowTIpShadow(boolean value) {
		selectiveBlurFilter.setShowTIpShadow(value);
	}

	public boolean isPressed() {
		return selectiveBlurFilter.isPressed();
	}

	/**
	 * Transfers the same five settings that copyData packs, reading the focus point through the
	 * getters; the pressed and tip-shadow flags are not copied.
	 */
	public void copy(GPUImageGaussianSelectiveBlurFilter obj) {
		setExcludeCircleRadius(obj.getExcludeCircleRadius());
		setExcludeCirclePoint(obj.getFoucsX(),obj.getFoucsY());
		setExcludeBlurSize(obj.getExcludeBlurSize());
		setAspectRatio(obj.getAspectRatio());
		setBlurSize(obj.getBlurSize());
	}

	/**
	 * Reads the layout written by copyData: radius, focus X, focus Y, exclude blur size, aspect
	 * ratio, blur size. A null array or one with fewer than six entries leaves every setting
	 * unchanged, and entries past the sixth are ignored.
	 */
	public void copyFromData(float[] data) {
		if (data == null || data.length < 6)
			return;

		setExcludeCircleRadius(data[0]);
		setExcludeCirclePoint(data[1],data[2]);
		setExcludeBlurSize(data[3]);
		setAspectRatio(data[4]);
		setBlurSize(data[5]);
	}

	/**
	 * Packs the settings in the order copyFromData reads them, so passing this array to
	 * copyFromData on another instance reproduces these values.
	 */
	public float[] copyData() {
		float[] result = new float[6];

		result[0] = getExcludeCircleRadius();
		result[1] = getFoucsX();
		result[2] = getFoucsY();
		result[3] = getExcludeBlurSize();
		result[4] = getAspectRatio();
		result[5] = getBlurSize();

		return result;
	}
}
