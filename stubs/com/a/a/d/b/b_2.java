// Stand-in for the image loader's disk-cache strategy under its shipped obfuscated name:
// maps onto Glide 3.7.0's DiskCacheStrategy.
package com.a.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum b_2 {
    RESULT(DiskCacheStrategy.RESULT);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
