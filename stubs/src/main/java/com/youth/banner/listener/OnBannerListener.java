// Stand-in for banner 1.4 (not served): receives the index of the tapped banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
