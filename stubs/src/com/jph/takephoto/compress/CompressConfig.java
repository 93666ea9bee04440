// Stand-in for TakePhoto (com.jph.takephoto): limits for the compressed copy (longest side in px, size in bytes).
package com.jph.takephoto.compress;

public class CompressConfig {
    private final int maxPixel = 1200;
    private final int maxSize = 100 * 1024;

    /**
     * The limits are fixed, with no builder or setters, unlike the real class.
     */
    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig();
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
