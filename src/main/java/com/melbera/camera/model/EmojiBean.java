package com.melbera.camera.model;

/**
 * A sticker image: its name and the file it is read from.
 */
public class EmojiBean {
    private final String name;
    private final String path;

    public EmojiBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
