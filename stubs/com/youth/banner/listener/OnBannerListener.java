// Stand-in for Banner 1.4's OnBannerListener (youth5201314, not served): reports the clicked page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
