/*
 * Holds one album's id, name, picture count and pictures as plain settable properties. The count
 * is stored on its own and is not derived from imageList.
 */
package com.torteren.velvivio.activity.tools.imageSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the gallery. The bucket of all pictures has a null bucketId.
 */
public class ImageBucket {
    private String bucketId;
    private String bucketName;
    private int count;
    /**
     * Starts as an empty list rather than null, so callers can add pictures before any setter
     * runs. The getter hands out this live list, and setImageList replaces it.
     */
    private List<ImageItem> imageList = new ArrayList<ImageItem>();

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageItem> imageList) {
        this.imageList = imageList;
    }
}
