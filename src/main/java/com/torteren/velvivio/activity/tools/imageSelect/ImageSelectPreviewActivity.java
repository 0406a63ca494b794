/*
 * Shows a swipeable, zoomable full-screen preview of the images held in the shared
 * ImageSelectSession, and lets the user select or deselect the image on screen. onCreate reads the
 * preview list and starting index from the session. The pager adapter builds one PhotoView per
 * page, and each page change writes the new index back to the session and redraws the selection
 * badge. Selecting an image adds it to the session's ordered selection and starts its upload. A
 * static helper decodes an image file downsampled by a power of two so that neither side exceeds
 * 1000 pixels.
 */
package com.torteren.velvivio.activity.tools.imageSelect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.ImageLoaderManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageSelectPreviewActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    ImageSelectPreviewAdapter adapter;

    TextView selectText;
    ImageSelectSession imageSelectSession;

    List<ImageItem> currentPreviewImageItemList;
    ImageItem currentPreviewImageItem;

    // title bar
    TextView mNavigationTitle;
    ImageButton mNextBtn;
    ImageButton mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must be fetched first, and the caller must already have set its preview list
        // and index, because getCurrentPreviewImageItem indexes straight into that list.
        imageSelectSession = getUserSession().getImageSelectSession();
        setContentView(R.layout.activity_image_select_preview);

        currentPreviewImageItemList = imageSelectSession.getCurrentPreviewImageItemList();
        currentPreviewImageItem = imageSelectSession.getCurrentPreviewImageItem();

        initView();
        initEvent();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
        mNavigationTitle.setText(getText(R.string.select_photo));
        mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
        // The title bar's next button is reused as a delete button, shown only while the current
        // image is selected.
        mNextBtn.setImageResource(R.drawable.icon_del);
        mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);

        selectText = (TextView) findViewById(R.id.activity_image_select_preview_checked);
        viewPager = (ViewPager) findViewById(R.id.activity_image_select_preview_viewpager);
        adapter = new ImageSelectPreviewAdapter(currentPreviewImageItemList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        viewPager.setCurrentItem(imageSelectSession.getCurrentPreviewImageItemIndex());
        // Called directly because setCurrentItem to the page already showing, such as index 0 on a
        // new pager, fires no page change, so the first badge would not be drawn.
        refreshCurrentItemSelectedState();
    }

    /**
     * The badge shows the image's 1-based place in selection order. For example, with A, B and C
     * selected in that order, previewing C gives index 2 and the badge reads 3.
     */
    private void refreshCurrentItemSelectedState() {
        int index = imageSelectSession.getImageItemIndex(currentPreviewImageItem.getImageId());
        if (index == ImageSelectSession.IMAGE_ITEM_UNCHECKED) {
            selectText.setText("");
            selectText.setBackgroundResource(R.drawable.image_uncheck);
            mNextBtn.setVisibility(View.GONE);
        } else {
            selectText.setText((index + 1) + "");
            selectText.setBackgroundResource(R.drawable.image_select_checked);
            mNextBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        mBackButton.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        selectText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_navigation_bar_back:
                finish();
                break;
            case R.id.activity_image_select_preview_checked:
            case R.id.layout_navigation_bar_next:
                // The badge and the delete button share one toggle: an unselected image becomes
                // selected, and a selected one becomes deselected.
                if (imageSelectSession.getImageItemIndex(currentPreviewImageItem.getImageId()) == ImageSelectSession.IMAGE_ITEM_UNCHECKED) {
                    // Checked here so the user gets a message; addSelectedImageItem would
                    // otherwise refuse the tenth item silently.
                    if (imageSelectSession.getSelectedImageItemCount() >= ImageSelectSession.IMAGE_ITEM_MAX_SELECTED) {
                        showToast("最多能选9张图片");
                        return;
                    }

                    imageSelectSession.addSelectedImageItem(currentPreviewImageItem);
                    // The added item goes to the end of the insertion-ordered selection, so the
                    // count equals its 1-based position.
                    selectText.setText("" + imageSelectSession.getSelectedImageItemCount());
                    selectText.setBackgroundResource(R.drawable.image_select_checked);
                    mNextBtn.setVisibility(View.VISIBLE);
                    // sendImageTask acts only on idle or failed items, so reselecting an already
                    // uploaded image sends nothing.
                    imageSelectSession.sendImageTask(currentPreviewImageItem);
                } else {
                    // The session keeps the deselected item aside, so an upload still in flight
                    // can update it and a later reselect restores it.
                    imageSelectSession.delSelectedImageItem(currentPreviewImageItem);
                    selectText.setText("");
                    selectText.setBackgroundResource(R.drawable.image_uncheck);
                    mNextBtn.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the session's index in step with the pager so that getCurrentPreviewImageItem
            // matches the page on screen.
            imageSelectSession.setCurrentPreviewImageItemIndex(position);
            currentPreviewImageItem = currentPreviewImageItemList.get(position);
            refreshCurrentItemSelectedState();
        }
    }


    class ImageSelectPreviewAdapter extends PagerAdapter {

        private List<ImageItem> imageItems;

        public ImageSelectPreviewAdapter(
                List<ImageItem> imageItems) {
            this.imageItems = imageItems;
        }

        @Override
        public int getCount() {
            return imageItems == null ? 0 : imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new PhotoView(ImageSelectPreviewActivity.this);
            ImageLoaderManager.getLoader().displayImage(imageItems.get(position).getImageUri(), view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Decodes the file twice, first the bounds only and then the pixels. The loop finds the
     * smallest shift i that brings both sides to 1000 or less. For example, 4000x3000 gives
     * 2000x1500 at i=1 and 1000x750 at i=2, so inSampleSize is 4.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(
                new FileInputStream(new File(path)));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        do {
            if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
                break;
            }
            i++;
        } while (true);

        // A fresh stream is opened because the bounds pass has already read through the first one.
        BufferedInputStream in2 = new BufferedInputStream(
                new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeStream(in2, null, options);
        } finally {
            in2.close();
        }
    }


}
