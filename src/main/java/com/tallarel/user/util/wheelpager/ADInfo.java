/*
 * Holds the image URL of one carousel ad.
 */
package com.tallarel.user.util.wheelpager;

/**
 * 轮播广告的信息(图片地址)
 */
public class ADInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
