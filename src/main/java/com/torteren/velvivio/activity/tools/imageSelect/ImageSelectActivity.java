/*
 * Lets the user pick images from device storage into a shared ImageSelectSession taken from the
 * user session. The first creation queries MediaStore for thumbnails and images, keeps only files
 * that still exist, and groups them into buckets in the session. The grid then shows the current
 * bucket with a camera cell in front. Checking a cell adds the image to the session's selection
 * and calls sendImageTask on it. The bucket label opens ImageBucketSelectPopupWindow to switch
 * buckets, and preview opens ImageSelectPreviewActivity on a list stored in the session. Leaving
 * through next confirms every selected item, while back drops the ones not yet confirmed.
 */
package com.torteren.velvivio.activity.tools.imageSelect;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.utils.DensityUtil;
import com.torteren.velvivio.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageSelectActivity extends BaseActivity implements View.OnClickListener{

    GridView gridView;
    ImageSelectAdapter adapter;

    TextView bucketName;
    TextView preview;

    ImageSelectSession imageSelectSession;
    /**
     * These maps belong to the session, so entries added by buildImageIndex outlive this activity.
     */
    HashMap<String,ImageBucket> bucketList;
    HashMap<String,String> thumbnailList;
    RelativeLayout container;
    RelativeLayout toolbar;
    RelativeLayout shadow;
    TextView mNavigationTitel;
    ImageButton mNextBtn;
    ImageButton mBackButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        imageSelectSession=getUserSession().getImageSelectSession();
        thumbnailList=imageSelectSession.getThumbnailList();
        bucketList=imageSelectSession.getBucketList();
        // Must run before initView, which reads the current bucket's list and name from the index
        // built here.
        buildImageIndex();
        initView();
        initEvent();
    }
    @Override
    protected void onStart(){
        // Runs each time the activity becomes visible again, for example after returning from
        // preview, so the grid redraws from the session's current selection; adapter already
        // exists because onCreate ran initView first.
        super.onStart();
        //更新
        adapter.notifyDataSetChanged();
    }
    private void initView(){
        container=(RelativeLayout)findViewById(R.id.activity_image_select_container);
        mNavigationTitel=(TextView)findViewById(R.id.layout_navigation_bar_text);
        mNavigationTitel.setText(getText(R.string.select_photo));
        mNextBtn=(ImageButton)findViewById(R.id.layout_navigation_bar_next);
        mNextBtn.setImageResource(R.drawable.btn_submit);
        mBackButton=(ImageButton)findViewById(R.id.layout_navigation_bar_back);
        shadow=(RelativeLayout)findViewById(R.id.activity_image_select_shadow);
        gridView=(GridView)findViewById(R.id.gridview);
        bucketName=(TextView)findViewById(R.id.activity_image_select_bucket_text);
        preview=(TextView)findViewById(R.id.activity_image_select_preview);
        bucketName.setText(imageSelectSession.getCurrentBucketName());
        toolbar=(RelativeLayout)findViewById(R.id.activity_image_select_bottom_tool);
        adapter=new ImageSelectAdapter();
        // setImageItems calls notifyDataSetChanged itself.
        adapter.setImageItems(imageSelectSession.getCurrentBucketImageItemList());
        gridView.setAdapter(adapter);
    }
    private void initEvent(){
        bucketName.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        preview.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_navigation_bar_back:
                // Back drops selections that were never confirmed, so only items confirmed by an
                // earlier next press stay selected.
                submitImageItem(false);
                finish();
                break;

            case R.id.layout_navigation_bar_next:
                submitImageItem(true);
                finish();
                break;

            case R.id.activity_image_select_bucket_text:
                // The popup sets the session's current bucket before calling back, so the callback
                // only has to re-read the current bucket list into the adapter.
                ImageBucketSelectPopupWindow popupWindow =new ImageBucketSelectPopupWindow(toolbar,imageSelectSession,
                        new ImageBucketSelectPopupWindow.BucketSelectCallback() {
                            @Override
                            public void onSelected(String bucketId) {
                                adapter.setImageItems(imageSelectSession.getCurrentBucketImageItemList());
                                adapter.notifyDataSetChanged();
                            }
                        }
                );
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        shadow.setVisibility(View.GONE);
                    }
                });
                int []location=new int[2];
                toolbar.getLocationOnScreen(location);
                // Places the window's top hardCodeHeight, converted by DensityUtil.dip2px, above
                // the toolbar's screen y. For example, with the toolbar at y=1700 and dip2px
                // returning 1200, the top lands at y=500.
                popupWindow.showAtLocation(toolbar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0], location[1]-DensityUtil.dip2px(this,popupWindow.hardCodeHeight));
                // The shadow overlay stays visible while the popup is open, and the dismiss
                // listener above hides it again.
                shadow.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_image_select_preview:
                // Preview opens only when at least one image is selected, and it starts at the
                // first one.
                if(imageSelectSession.getSelectedImageItemCount()!=0){
                    imageSelectSession.setCurrentPreviewImageItemIndex(0);
                    List<ImageItem> selectedImageItemList=new ArrayList<ImageItem>();
                    // The selection map is a LinkedHashMap, so its values come out in insertion
                    // order and the preview follows the order of selection.
                    Iterator<ImageItem> iterator=imageSelectSession.getSelectedImageItem().values().iterator();
                    while (iterator.hasNext()){
                        selectedImageItemList.add(iterator.next());
                    }
                    imageSelectSession.setCurrentPreviewImageItemList(selectedImageItemList);
                    Intent intent = new Intent(this, ImageSelectPreviewActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    private void buildImageThumbnailIndex(){
        String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA};
        // Fills thumbnailList with image id to thumbnail path. The id is turned into a string so
        // it matches the string _id that buildImageIndex looks up. If an image has more than one
        // thumbnail row, the last row read wins.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // An empty cursor skips the loop, and the cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            int image_id;
            String image_path;
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                image_id =cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);
                thumbnailList.put(image_id+"",image_path);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }


    private void buildImageIndex(){
        //若果已经初始化，则不需要再次加载
        if(imageSelectSession.isInited()){
            return;
        }
        // The thumbnail index has to exist first, because each image row below looks up its
        // thumbnail path by id.
        buildImageThumbnailIndex();
        String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Rows are sorted newest-first by DATE_TAKEN, so the full list and each bucket's list stay
        // newest-first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " desc");
        // Items are appended to the session's own list, not to a local copy.
        List<ImageItem> ImageItems=imageSelectSession.getAllImageItem();
        if (cursor.moveToFirst()) {
            //"_id"
            int photoIDIndex=cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            //_data
            int photoPathIndex=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            //"bucket_display_name"
            int bucketDisplayNameIndex=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            //"bucket_id"
            int bucketIdIndex=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            do {
                String _id=cursor.getString(photoIDIndex);
                String path=cursor.getString(photoPathIndex);
                String bucketName=cursor.getString(bucketDisplayNameIndex);
                String bucketId=cursor.getString(bucketIdIndex);

                File file=new File(path);
                // Rows whose file is no longer on disk are skipped, so they appear in no list and
                // count toward no bucket.
                if(file.exists()){
                    //图片文件存在，则加入
                    ImageItem imageItem=new ImageItem();
                    imageItem.setImageId(_id);
                    imageItem.setImageUri("file://"+path);
                    // This is null when MediaStore has no thumbnail row for the image.
                    imageItem.setThumbnailPath(thumbnailList.get(_id));

                    Log.d("test",""+imageItem.getThumbnailPath());
                    ImageItems.add(imageItem);
                    // A bucket is created the first time its id is seen. Its name comes from that
                    // first row, while its id is set again on every row.
                    ImageBucket bucket=bucketList.get(bucketId);
                    if(bucket==null){
                        bucket=new ImageBucket();
                        bucketList.put(bucketId,bucket);
                        bucket.setImageList(new ArrayList<ImageItem>());
                        bucket.setBucketName(bucketName);
                    }
                    bucket.setBucketId(bucketId);
                    // Each added image raises the count by one, so the count equals the bucket's
                    // list size.
                    bucket.setCount(bucket.getCount()+1);
                    bucket.getImageList().add(imageItem);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        // The session is marked as built, so later onCreate calls skip both queries and reuse the
        // same lists.
        imageSelectSession.setInited(true);
    }
    public void scanDirAsync(String dir) {
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
        scanIntent.setData(Uri.fromFile(new File(dir)));
        sendBroadcast(scanIntent);
    }

    /**
     * Both fields are set just before the camera starts, and onActivityResult reads them to find
     * the photo file.
     */
    String currentCameraTmpPicture="";
    String currentCameraTmpPictureId="";


    private static final int REQUEST_CAMERA = 1;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled capture, is ignored.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_CAMERA:
                    BitmapFactory.Options opts=new BitmapFactory.Options();
                    // The photo is decoded subsampled (inSampleSize 6) and then rewritten over the
                    // original file. The stored photo therefore ends up as this smaller version.
                    opts.inSampleSize=6;
                    Bitmap image = BitmapFactory.decodeFile(currentCameraTmpPicture,opts);
                    if(image!=null){
                        // The photo is rotated by the degree ImageUtil.readPictureDegree returns
                        // for the file, before it is saved again.
                        int degree= ImageUtil.readPictureDegree(currentCameraTmpPicture);
                        Bitmap bitmap=ImageUtil.rotatingImageView(degree,image);
                        FileOutputStream out=null;
                        try {
                            // The camera file is overwritten in place as a JPEG at quality 80.
                            out = new FileOutputStream(currentCameraTmpPicture);
                            // If compress returns false, nothing is selected and the activity
                            // stays open.
                            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)){
                                out.flush();
                                out.close();
                                ImageItem imageItem=new ImageItem();
                                // Camera items get type 1, which the gallery items built in
                                // buildImageIndex never set.
                                imageItem.setType(1);
                                imageItem.setImageId(currentCameraTmpPictureId);
                                imageItem.setImageUri("file://"+currentCameraTmpPicture);

                                // The limit on selected items was already checked when the camera
                                // cell was tapped, so it is not checked again here.
                                imageSelectSession.addSelectedImageItem(imageItem);
                                //发送图片
                                imageSelectSession.sendImageTask(imageItem);

                                // A camera photo is confirmed at once, together with everything
                                // else that is selected, and the activity closes.
                                submitImageItem(true);
                                finish();
                            }
                        } catch (Exception e) {
                            showToast("图片保存失败");
                        } finally {
                            if(out!=null){
                                try {
                                    out.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * confirm 退出时是否确认选中该照片，若yes则直接标记为true，若no的话只需要将没有标记true的都删除即可
     * @param confirm
     */
    private void submitImageItem(boolean confirm){
        LinkedHashMap<String,ImageItem> selectedImageItemMap = imageSelectSession.getSelectedImageItem();
        Iterator<ImageItem> it=selectedImageItemMap.values().iterator();
        if(confirm){
            while (it.hasNext()){
                ImageItem item=it.next();
                item.setConfirm(true);
            }
        }else{
            // Keys to delete are gathered first and removed afterwards, because removing from the
            // map while iterating its values would throw ConcurrentModificationException. The map
            // is keyed by image id.
            List<String> deleteKey=new ArrayList<String>();
            while (it.hasNext()){
                ImageItem item=it.next();
                if(!item.isConfirm()){
                    deleteKey.add(item.getImageId());
                }
            }
            for(int i=0;i<deleteKey.size();i++){
                selectedImageItemMap.remove(deleteKey.get(i));
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The back-key down event is consumed here (ret stays true) and handled like the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //返回键
            submitImageItem(false);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }



    class ImageSelectAdapter extends BaseAdapter {
        private List<ImageItem> imageItems;
        public List<ImageItem> getImageItems() {
            return imageItems;
        }

        public void setImageItems(List<ImageItem> imageItems) {
            this.imageItems=imageItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra cell is added for the camera at position 0, so a null list still shows the
            // camera cell and an n-item list shows n+1 cells.
            return (imageItems==null)?1:(imageItems.size()+1);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * One bitmap cache is shared by all cells of this adapter.
         */
        BitmapCache bitmapCache=new BitmapCache();
        BitmapCache.ImageCallback callback=new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
                if (imageView != null && bitmap != null) {
                    String url = (String) params[0];
                    // A bitmap is only applied if params[0] equals the path stored as the view's
                    // tag at bind time, so a late load for another path is dropped.
                    if (url != null && url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        };


        class ViewHolder{
             ImageView image;
             ImageView fg;
             TextView checked;
        }
        ViewHolder holder;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so each cell gets
            // its own views.
            View view=getLayoutInflater().inflate(R.layout.item_image_select, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.item_image_select_image);
            holder.checked = (TextView) view.findViewById(R.id.item_image_select_checked);
            holder.fg = (ImageView) view.findViewById(R.id.item_image_select_fg);

            //第一张永远是相机快照，其他的为相册图片
            if(position==0){
                holder.checked.setVisibility(View.INVISIBLE);
                holder.image.setBackgroundResource(R.drawable.image_select_camera);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The camera cell also enforces the selection limit, because a successful
                        // capture adds the photo straight to the selection.
                        if(imageSelectSession.getSelectedImageItemCount()>=ImageSelectSession.IMAGE_ITEM_MAX_SELECTED){
                            showToast("最多能选9张图片");
                        }else{
                            // The camera is only launched when external storage is mounted, since
                            // the photo is written to a file path.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                Intent getImageByCamera = new Intent(
                                        "android.media.action.IMAGE_CAPTURE");
                                // The id and path are stored in fields before launch, so
                                // onActivityResult can decode and register the same file.
                                currentCameraTmpPictureId=imageSelectSession.getTmpCameraImageId();
                                currentCameraTmpPicture=imageSelectSession.getTmpCameraPath(currentCameraTmpPictureId);
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(currentCameraTmpPicture)));
                                getImageByCamera.putExtra("android.intent.extra.videoQuality",1);
                                startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                            } else {
                                Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }else{
                holder.checked.setVisibility(View.VISIBLE);
                // position minus one skips the camera cell, so grid position 1 shows the list's
                // first image.
                final ImageItem imageItem=imageItems.get(position-1);
                // index is the item's place in the selection, or IMAGE_ITEM_UNCHECKED if it is not
                // selected. The badge shows index+1, so the third selected image shows "3".
                final int index = imageSelectSession.getImageItemIndex(imageItem.getImageId());
                // The tag is the plain file path, the same string passed to displayBmp, which the
                // load callback compares against.
                holder.image.setTag(imageItem.getImageUri().replace("file://",""));

                bitmapCache.displayBmp(holder.image, imageItem.getThumbnailPath(),
                        imageItem.getImageUri().replace("file://",""), callback);

                if(index==ImageSelectSession.IMAGE_ITEM_UNCHECKED) {
                    holder.checked.setText("");
                    holder.checked.setBackgroundResource(R.drawable.image_uncheck);
                    holder.fg.setVisibility(View.GONE);
                }else{
                    holder.checked.setText("" + (index + 1));
                    holder.checked.setBackgroundResource(R.drawable.image_select_checked);
                    holder.fg.setVisibility(View.VISIBLE);
                }

                holder.checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index was captured when the cell was bound, and it decides whether a tap
                        // adds or removes the item.
                        if(index==ImageSelectSession.IMAGE_ITEM_UNCHECKED){
                            if(imageSelectSession.getSelectedImageItemCount()>=ImageSelectSession.IMAGE_ITEM_MAX_SELECTED){
                                showToast("最多能选9张图片");
                            }else{
                                imageSelectSession.addSelectedImageItem(imageItem);
                                // Right after the add, the selection count is the new item's
                                // number, for example 4 when three were selected before.
                                holder.checked.setText("" + (imageSelectSession.getSelectedImageItemCount()));
                                holder.checked.setBackgroundResource(R.drawable.image_select_checked);
                                holder.fg.setVisibility(View.VISIBLE);

                                //发送图片
                                imageSelectSession.sendImageTask(imageItem);
                            }
                        }else{
                            imageSelectSession.delSelectedImageItem(imageItem);
                            holder.checked.setText("");
                            holder.checked.setBackgroundResource(R.drawable.image_uncheck);
                            holder.fg.setVisibility(View.GONE);
                        }
                        // A full redraw renumbers every checked cell from the session, which
                        // matters after a removal shifts later numbers down.
                        adapter.notifyDataSetChanged();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the image itself opens a preview of the whole current bucket,
                        // starting at this image, whether it is selected or not.
                        imageSelectSession.setCurrentPreviewImageItemIndex(position - 1);
                        imageSelectSession.setCurrentPreviewImageItemList(imageSelectSession.getCurrentBucketImageItemList());
                        Intent intent = new Intent(ImageSelectActivity.this, ImageSelectPreviewActivity.class);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }
}
