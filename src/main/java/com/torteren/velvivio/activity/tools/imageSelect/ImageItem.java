/*
 * Carries one picture's identity, location, selection flag and upload progress as plain
 * properties. Only getPath derives a value, by stripping the file scheme from imageUri.
 */
package com.torteren.velvivio.activity.tools.imageSelect;

/**
 * A picture of the gallery or a camera shot (type 1). imageUri is "file://" + the file's path.
 * uploadState: 0 idle, 1 uploading, 2 failed, 3 uploaded; uploadUrl and uploadStub come from the
 * image server.
 */
public class ImageItem {
    /**
     * The prefix that getPath strips. Its length, 7, is where the path starts.
     */
    private static final String FILE_SCHEME = "file://";

    private String imageId;
    private String imageUri;
    private String thumbnailPath;
    private int type;
    private boolean confirm;
    /**
     * Holds the codes 0 to 3 named in the class comment. The setter stores any int without
     * checking the range.
     */
    private int uploadState;
    private String uploadUrl;
    private String uploadStub;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * The file path of imageUri.
     */
    public String getPath() {
        if (imageUri != null && imageUri.startsWith(FILE_SCHEME)) {
            return imageUri.substring(FILE_SCHEME.length());
        }
        return imageUri;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Stores the kind of item, where 1 marks a camera shot. Nothing here reads it back.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getUploadStub() {
        return uploadStub;
    }

    public void setUploadStub(String uploadStub) {
        this.uploadStub = uploadStub;
    }
}
