package com.melbera.camera.gif.loader;

import com.melbera.camera.gif.bean.TenorResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of gif lists by query, for the life of the process. Safe to use from any thread.
 */
public class GifCache {
    private static final Map<String, List<TenorResult>> cache = new ConcurrentHashMap<>();

    public static List<TenorResult> get(String query) {
        return query == null ? null : cache.get(query);
    }

    public static void put(String query, List<TenorResult> results) {
        if (query != null && results != null) {
            cache.put(query, results);
        }
    }
}
