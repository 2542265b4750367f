/*
 * Turns a gif list answer into a result object: fromJson walks the "results" array, builds one
 * TenorResult for each object entry and tags the whole list with the caller's query.
 */
package com.melbera.camera.gif.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A gif result that carries the list of GIFs found (trending or search).
 */
public class GifSearchResult extends GifResult {
    private List<TenorResult> results;

    public GifSearchResult(String query, List<TenorResult> results) {
        super(query);
        this.results = results;
    }

    /**
     * Parses {"results": [{"id", "url", "preview"}, ...]}.
     */
    public static GifSearchResult fromJson(String query, JSONObject json) {
        List<TenorResult> results = new ArrayList<>();
        JSONArray array = json.optJSONArray("results");
        // With no "results" array the loop never runs and an empty list comes back; entries that
        // are not objects are skipped, so [{..}, 5, {..}] yields two results.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                results.add(TenorResult.fromJson(item));
            }
        }
        return new GifSearchResult(query, results);
    }

    public List<TenorResult> getResults() {
        return results;
    }
}
