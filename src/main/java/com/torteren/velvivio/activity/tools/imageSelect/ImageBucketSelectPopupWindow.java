/*
 * Shows a full-width popup that lists the image buckets held in a shared ImageSelectSession. The
 * constructor builds the window and binds a row adapter over the session's bucket list. Each row
 * shows the bucket's first image, its name and its image count. Tapping a row records that bucket
 * as current in the session, passes its id to the callback and closes the window. The caller
 * chooses where the window appears and reads hardCodeHeight to offset it above the anchor.
 */
package com.torteren.velvivio.activity.tools.imageSelect;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.component.ImageLoaderManager;

import java.util.List;

public class ImageBucketSelectPopupWindow extends PopupWindow {
    /**
     * ImageSelectActivity reads this value to place the window above its toolbar; the window's own
     * height stays WRAP_CONTENT, so changing this moves the window without resizing it.
     */
    int hardCodeHeight=400;

    public interface BucketSelectCallback{
        public void onSelected(String bucketId);
    }

    ViewGroup contentView;

    LayoutInflater inflater;

    ListView listview;

    ImageSelectSession imageSelectSession;

    ImageBucketSelectPopupWindowAdapter adapter;

    View anchor;

    BucketSelectCallback callback;

    public ImageBucketSelectPopupWindow(View anchor,ImageSelectSession imageSelectSession,BucketSelectCallback callback) {

        super(anchor.getContext());

        this.callback=callback;
        this.anchor=anchor;
        this.imageSelectSession=imageSelectSession;
        // 设置布局的参数
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A translucent black background drawable is set together with focusability, which lets
        // the popup close on an outside touch.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        inflater= (LayoutInflater) anchor.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView=(ViewGroup)inflater.inflate(R.layout.item_image_bucket_dialog,null);
        setContentView(contentView);
        listview =(ListView)contentView.findViewById(R.id.item_listview);
        // Rows are fixed to the list the session returns here, and the window is built fresh each
        // time it is opened.
        adapter=new ImageBucketSelectPopupWindowAdapter(imageSelectSession.getBucketArrayList());
        listview.setAdapter(adapter);
    }

    class ImageBucketSelectPopupWindowAdapter extends BaseAdapter{
        List<ImageBucket> imageBucketAllList;
        ImageBucketSelectPopupWindowAdapter(List<ImageBucket> imageBucketAllList){
            this.imageBucketAllList=imageBucketAllList;
        }
        @Override
        public int getCount() {
            return imageBucketAllList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the position, not the bucket, so anything that needs the bucket must
            // index imageBucketAllList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        class ViewHolder{
            ImageView image;
            TextView bucketName;
            TextView imageCount;
            ImageView checked;
        }
        /**
         * One holder field is shared by the whole adapter and reassigned on every getView call, so
         * it only refers to the row being bound during that call.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_image_select_bucket_list, null);

                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_image_select_bucket_image);
                holder.bucketName = (TextView) convertView.findViewById(R.id.item_image_select_bucket_name);
                holder.imageCount= (TextView) convertView.findViewById(R.id.item_image_select_bucket_count);
                holder.checked= (ImageView) convertView.findViewById(R.id.item_image_select_bucket_checked);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImageBucket bucket=imageBucketAllList.get(position);
            // The first image is used as the cover, so every bucket must hold at least one image;
            // buildImageIndex only creates a bucket while adding an image to it.
            ImageLoaderManager.getLoader().displayImage(bucket.getImageList().get(0).getImageUri(),holder.image);
            holder.bucketName.setText(bucket.getBucketName());
            holder.imageCount.setText(bucket.getCount()+"张");
            // The listener is set on every bind, so a recycled row always points at the bucket it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no callback, a tap does nothing: the session keeps its old bucket and
                    // the window stays open.
                    if(callback!=null){
                        // The session is updated before the callback runs, so the callback's
                        // getCurrentBucketImageItemList call already returns the new bucket's
                        // images.
                        imageSelectSession.setCurrentBucket(bucket.getBucketId());
                        callback.onSelected(bucket.getBucketId());
                        dismiss();
                    }
                }
            });
            return convertView;
        }
    }
}
