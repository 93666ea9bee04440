// Stand-in for banner 1.4.x (com.youth.banner): tap callback with the 0-based image position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
