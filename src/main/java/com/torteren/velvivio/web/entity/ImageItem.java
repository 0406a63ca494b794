/*
 * Holds two strings, img and wap. Neither has a default, so both are null until set.
 */
package com.torteren.velvivio.web.entity;

public class ImageItem {
    String img;
    String wap;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWap() {
        return wap;
    }

    public void setWap(String wap) {
        this.wap = wap;
    }
}
