// Stand-in for TakePhoto (com.jph.takephoto): one picked image, its original path/uri and its compressed copy.
package com.jph.takephoto.model;

public class TImage {
    /**
     * This stub has no getter for it, unlike the real TImage's getOriginalPath.
     */
    private final String originalPath;
    private String compressPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
