package com.melbera.camera.util;

import java.util.Stack;

/**
 * A stack of at most maxSize items: pushing onto a full stack drops the oldest (index 0), which
 * getRemoved then returns.
 */
public class SizedStack<T> extends Stack<T> {
    private final int maxSize;
    private T removed;

    public SizedStack(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public T push(T item) {
        removed = null;
        if (size() >= maxSize) {
            removed = remove(0);
        }
        return super.push(item);
    }

    public boolean isFull() {
        return size() >= maxSize;
    }

    public T getRemoved() {
        return removed;
    }
}
