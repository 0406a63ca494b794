/*
 * Holds the state of one image-picking flow: the scanned gallery, the user's ordered selection
 * capped at nine, the list and index being previewed, and each selected image's upload progress.
 * The selection is an insertion-ordered map keyed by image id, so iteration order is selection
 * order; this order drives the 1-based badges and the order of the stub and URL outputs.
 * Deselected items move to a second map, so that upload callbacks, which find items by path in
 * both maps, can still record results. Camera shots get prefixed ids, and clearImageCache later
 * deletes their cache files by that prefix.
 */
package com.torteren.velvivio.activity.tools.imageSelect;

import android.content.Context;
import android.text.TextUtils;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.entity.ImageSendVO;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.ImageSendInterface;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectSession {
    public static final int IMAGE_ITEM_MAX_SELECTED = 9;
    public static final int IMAGE_ITEM_UNCHECKED = -1;

    Context context;
    public ImageSelectSession(Context context){
        this.context = context;
    }

    // camera
    private String cameraImageIdPrefix = "cameraImageIdPrefix_"; 
    // 用作标识camera拍过照的id。这个值是固定的，所以判断是否删除相机拍的照片可以根据此来处理
 	private int cameraImageAutoIncId = 0;
    
    // 缩略图列表
    private HashMap<String, String> thumbnailList = new HashMap<String, String>();
    // 专辑列表
    private HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();
    // 全部图片
    private List<ImageItem> allImageItem = new ArrayList<ImageItem>();

	// 记录当前选中的图片
	private LinkedHashMap<String, ImageItem> selectedImageItem = new LinkedHashMap<String, ImageItem>();
    /**
     * Items removed from the selection, keyed by image id. Re-adding the same id takes the stored
     * item back, so its upload state and results are kept.
     */
    private HashMap<String, ImageItem> deleteImageItem = new HashMap<String, ImageItem>();

    // 记录当前预览的图片
    private List<ImageItem> currentPreviewImageItemList;
    private int currentPreviewImageItemIndex;

    // 是否初始化
    private boolean isInited;

    private String currentBucket;

    private List<ImageBucket> bucketAllList;

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean hasInited) {
        this.isInited = hasInited;
    }


    public HashMap<String, String> getThumbnailList() {
        return thumbnailList;
    }

    public HashMap<String, ImageBucket> getBucketList() {
        return bucketList;
    }

    public List<ImageItem> getAllImageItem() {
        return allImageItem;
    }

    public String getCurrentBucket() {
        return currentBucket;
    }

    public void setCurrentBucket(String currentBucket) {
        this.currentBucket = currentBucket;
    }

    public String getCurrentBucketName() {
        return getBucketName(currentBucket);
    }

    public String getBucketName(String bucketId) {
        // A null or empty id names the all-images bucket; any other id must be present in
        // bucketList.
        return TextUtils.isEmpty(bucketId) ? "所有图片" : bucketList.get(bucketId).getBucketName();
    }

    public List<ImageItem> getCurrentBucketImageItemList() {
        // A null bucket means the all-images view; any other value must be a key of bucketList.
        return currentBucket == null ? allImageItem : bucketList.get(currentBucket).getImageList();
    }

    public List<ImageBucket> getBucketArrayList() {
        // Built once and then cached. The first entry is an all-images bucket with a null id and a
        // count taken at build time, followed by the buckets in HashMap order. Later changes to
        // bucketList do not appear in it.
        if (bucketAllList != null) {
            return bucketAllList;
        }
        bucketAllList = new ArrayList<ImageBucket>();
        ImageBucket bucketAll = new ImageBucket();
        bucketAll.setBucketId(null);
        bucketAll.setBucketName(getBucketName(null));
        bucketAll.setImageList(allImageItem);
        bucketAll.setCount(allImageItem.size());
        bucketAllList.add(bucketAll);

        Iterator<Map.Entry<String, ImageBucket>> itr = bucketList.entrySet().iterator();
        Map.Entry<String, ImageBucket> entry;
        while (itr.hasNext()) {
            entry = itr.next();
            bucketAllList.add(entry.getValue());
        }
        return bucketAllList;
    }
	
	/**
	 * 添加用户所选中的图片
	 * @param imageItem
	 */
    public boolean addSelectedImageItem(ImageItem imageItem) {
        // Returns false once nine items are selected; the preview screen checks the count itself
        // so it can show a message.
        if (selectedImageItem.size() >= IMAGE_ITEM_MAX_SELECTED) {
            return false;
        }
        ImageItem delItem = deleteImageItem.get(imageItem.getImageId());
        if(delItem==null){
        	this.selectedImageItem.put(imageItem.getImageId(), imageItem);
        }else{
        	deleteImageItem.remove(delItem.getImageId());
        	// Putting a key that was removed appends it at the end of the LinkedHashMap, so a
        	// reselected image takes the last position.
        	this.selectedImageItem.put(delItem.getImageId(), delItem);
        }
        return true;
    }
    /**
     * 删除用户所选中的图片
     * @param imageItem
     */
    public void delSelectedImageItem(ImageItem imageItem) {
    	 if(this.selectedImageItem.containsKey(imageItem.getImageId())) {
    	 	this.selectedImageItem.remove(imageItem.getImageId());
    	 	this.deleteImageItem.put(imageItem.getImageId(), imageItem);
    	 }
    }
    
    public void delSelectedImageAll() {
        // Clears only the selection; the deleted map keeps its items.
        this.selectedImageItem.clear();
    }

    public int getSelectedImageItemCount() {
        return selectedImageItem == null ? 0 : selectedImageItem.size();
    }

    public ImageItem getSelectedItem(String path){
        if (selectedImageItem != null) {
            Iterator<ImageItem> it = selectedImageItem.values().iterator();
            while (it.hasNext()) {
                ImageItem item = it.next();
                // Matches by file path because upload callbacks report a path, not an id.
                // Deselected items are searched too, so a late result still reaches them.
                if (item.getPath().equals(path)) {
                    return item;
                }
            }

            it = deleteImageItem.values().iterator();
            while (it.hasNext()) {
                ImageItem item = it.next();
                if (item.getPath().equals(path)) {
                    return item;
                }
            }
        }
    	return null;
    }


	public LinkedHashMap<String, ImageItem> getSelectedImageItem() {
        return selectedImageItem;
    }

    /**
     * 返回用户所选择的图片的顺序id
     * @param imageId
     * @return
     */
    public int getImageItemIndex(String imageId) {
        ImageItem imageItem = selectedImageItem.get(imageId);
        if (imageItem == null) {
            return IMAGE_ITEM_UNCHECKED;
        }
        // Counts the items ahead of the match in insertion order. The null check above guarantees
        // that a match exists, so the loop stops on it.
        Iterator<ImageItem> iterator = selectedImageItem.values().iterator();
        int index = 0;
        while(iterator.hasNext() && !iterator.next().equals(imageItem)) {
            index++;
        }
        return index;
    }

    /**
     * 相机照片伪ImageId的前缀
     * @return
     */
    public String getCameraImageIdPrefix(){
        return cameraImageIdPrefix;
    }
    
    public String getTmpCameraImageId(){
    	// The id is the prefix, the current milliseconds, an underscore and the counter. The
    	// prefix is what clearImageCache matches on.
    	String tmpImageId = cameraImageIdPrefix+System.currentTimeMillis()+"_"+cameraImageAutoIncId;
    	cameraImageAutoIncId++;
    	return tmpImageId;
    }

    /**
     * 获取一个新拍摄的照片的暂时缓存地址
     * @param cameraImageId camera的伪id
     * @return
     */
    public String getTmpCameraPath(String cameraImageId){
    	// Uses the same directory that clearImageCache scans, so files named from these ids are
    	// the ones it deletes.
    	return NiuerApplication.getInstance().getCacheStableDir() + 
                    File.separator + cameraImageId + ".jpg";
    }

    public String selectedPictureToString() {
        String rs = null;
        if(selectedImageItem == null){
            return rs;
        }
        rs = "";
        Iterator<ImageItem> it = selectedImageItem.values().iterator();
        while(it.hasNext()) {
            ImageItem item = it.next();
            // Every stub, including the last, is followed by a bar, so two selections give
            // stubA|stubB| and an empty selection gives an empty string.
            rs += item.getUploadStub() + "|";
        }
        return rs;
    }

    public ArrayList<String> selectedPictureToList() {
        ArrayList<String> rs = null;
        if(selectedImageItem == null){
            return rs;
        }
        rs = new ArrayList<String>();
        Iterator<ImageItem> it = selectedImageItem.values().iterator();
        while(it.hasNext()) {
            ImageItem item = it.next();
            // The URL list follows selection order; uploadImageSuccess sets an item's URL only
            // when the reply code is 0.
            rs.add(item.getUploadUrl());
        }
        return rs;
    }


    public int getCurrentPreviewImageItemIndex() {
        return currentPreviewImageItemIndex;
    }

    public void setCurrentPreviewImageItemIndex(int currentImageItemIndexInList) {
        this.currentPreviewImageItemIndex = currentImageItemIndexInList;
    }


    public List<ImageItem> getCurrentPreviewImageItemList() {
        return currentPreviewImageItemList;
    }

    public void setCurrentPreviewImageItemList(List<ImageItem> currentPreviewImageItemList) {
        this.currentPreviewImageItemList = currentPreviewImageItemList;
    }

    public ImageItem getCurrentPreviewImageItem() {
        // Requires setCurrentPreviewImageItemList to have been called with a list long enough for
        // the stored index.
        return currentPreviewImageItemList.get(currentPreviewImageItemIndex);
    }

    // upload states: 0 idle, 1 uploading, 2 failed, 3 succeeded
    public void sendImageTask(ImageItem imageItem) {
        int uploadState = imageItem.getUploadState();
        // Only idle (0) or failed (2) items are sent. Uploading (1) and succeeded (3) items are
        // skipped, so repeated selects do not upload twice.
        if(uploadState==0 ||
                uploadState==2) {
            ImageSendInterface api = new ImageSendInterface(listener, context);
            try {
                String path = imageItem.getPath();
                // The state becomes 1 only after sendImage returns. A FileNotFoundException leaves
                // the state unchanged, so a later select retries.
                ImageUtil.compressImg(path, new int[]{400,400});
                api.sendImage(path);
                imageItem.setUploadState(1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    HttpListener listener = new HttpListener() {

        @Override
        public void uploadImageSuccess(ImageSendVO mImageSendVO) {
            ImageItem item = getSelectedItem(mImageSendVO.getOriPath());
            if (item != null) {
                // A reply with a nonzero code counts as a failure; only code 0 stores the URL and
                // stub and marks the upload as succeeded.
                if (mImageSendVO.getCode() != 0){
                    item.setUploadState(2);
                } else {
                    item.setUploadUrl(mImageSendVO.getUrl());
                    item.setUploadStub(mImageSendVO.getStub());
                    item.setUploadState(3);
                }
            }
        }

        @Override
        public void uploadImageFailure(String content, String filePath) {
            ImageItem item = getSelectedItem(filePath);
            if (item != null) {
                item.setUploadState(2);
            }
        }

    };

    public void clearImageCache(){
    	File file = new File(NiuerApplication.getInstance().getCacheStableDir());
		if(file.exists()){
			// 查找相机拍照留下的缓存文件
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only plain files whose names begin with the camera prefix match, which are
                    // the shots saved under getTmpCameraPath.
                    if (file.isDirectory()) {
                        return false;
                    }
                    String fileName = file.getName();
                    return fileName.indexOf(cameraImageIdPrefix) == 0;
                }
            });
			for(File f : files){
				f.delete();
			}
		}
    }
}
