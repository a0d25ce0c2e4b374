package com.quavador.cache;

/**
 * A file kept in the upload cache until it is sent: its path and its suffix (".ogg", ".pcm").
 */
public class CacheFile {

    private String path;
    private String suffix;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
