package com.melbera.camera.gif.bean;

/**
 * Answer to one gif request. The query is the tag the caller passed with the request, so a caller
 * with several requests in flight can tell the answers apart.
 */
public class GifResult {
    private String query;

    public GifResult(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
