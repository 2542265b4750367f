// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;
    private final List<GPUImageFilter> mergedFilters = new ArrayList<>();

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
        updateMergedFilters();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        updateMergedFilters();
    }

    /** Inserts without re-merging. */
    public void addFilterOnly(int index, GPUImageFilter filter) {
        filters.add(index, filter);
    }

    public void addFilterGroup(int index, GPUImageFilterGroup group) {
        filters.add(index, group);
        updateMergedFilters();
    }

    public GPUImageFilterGroup removeLastFilterGroup() {
        for (int i = filters.size() - 1; i >= 0; i--) {
            if (filters.get(i) instanceof GPUImageFilterGroup) {
                return removeSpecifiedFilterGroup(i);
            }
        }
        return null;
    }

    public GPUImageFilterGroup removeSpecifiedFilterGroup(int index) {
        GPUImageFilterGroup group = getFilterGroup(index);
        if (group != null) {
            filters.remove(index);
            updateMergedFilters();
        }
        return group;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public GPUImageFilter getFilter(int index) {
        return index >= 0 && index < filters.size() ? filters.get(index) : null;
    }

    public GPUImageFilterGroup getFilterGroup(int index) {
        GPUImageFilter filter = getFilter(index);
        return filter instanceof GPUImageFilterGroup ? (GPUImageFilterGroup) filter : null;
    }

    /** Flattens nested groups into the list of filters a render would run. */
    public void updateMergedFilters() {
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mergedFilters.addAll(group.getMergedFilters());
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }
}
