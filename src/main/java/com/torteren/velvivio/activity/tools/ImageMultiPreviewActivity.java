/*
 * Shows a swipeable list of pictures whose paths or URLs arrive in the intent, starting at a given
 * index, with a "current/total" page hint. The pager adapter inflates one page per picture. A
 * local thumbnail, if present, is shown at once, and the image loader then fetches the full
 * picture with a progress bar. Page changes update currentIndex, which the adapter and the save
 * button both read, so saving always refers to the visible page. The save button copies the loaded
 * picture into the gallery, and onDestroy recycles the thumbnails the adapter decoded itself.
 */
package com.torteren.velvivio.activity.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.tools.photoview.PhotoViewAttacher;
import com.torteren.velvivio.component.ImageLoaderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多图预览，可以下载，同时支持查看原图与缩略图
 */
public class ImageMultiPreviewActivity extends BaseActivity implements
		View.OnClickListener {

	ImageButton back;
	TextView savePic;
	TextView pageHint;
	ViewPager viewPager;
	// 显示的图片数据列表
	List<String> showList;

	ImageMultiPreviewAdapter adapter;

	// 当前页面的索引
	int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_multi_preview);
		// The list extra is read directly with no null check, so callers must always pass
		// "image_multi_preview"; currentIndex defaults to the first picture.
		showList = getIntent().getStringArrayListExtra("image_multi_preview");
		currentIndex = getIntent().getIntExtra("currentIndex", 0);
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收内存
		for (Bitmap bitmap : adapter.getBitmaps()) {
			// Only slots filled by instantiateItem for local thumbnails hold bitmaps; the others
			// stay null and are skipped, and bitmaps owned by the image loader are not touched
			// here.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.activity_image_multi_preview_navigator_back);
		savePic = (TextView) findViewById(R.id.activity_image_multi_preview_download);
		pageHint = (TextView) findViewById(R.id.activity_image_multi_preview_page_hint);
		viewPager = (ViewPager) findViewById(R.id.activity_image_multi_preview_viewpager);
		// 准备适配器数据
		String[] picture_list = new String[showList.size()];
		for (int i = 0; i < showList.size(); i++) {
			picture_list[i] = showList.get(i);
		}
		// 关联适配器，刷新数据
		adapter = new ImageMultiPreviewAdapter(picture_list);
		viewPager.setAdapter(adapter);
		// 绑定页面变化的监听器
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 默认设置当前页面
		viewPager.setCurrentItem(currentIndex);
		// The hint is one-based, so index 0 in a list of 5 shows "1/5".
		pageHint.setText((currentIndex + 1) + "/" + showList.size());
	}

	private void initEvent() {
		back.setOnClickListener(this);
		savePic.setOnClickListener(this);
	}

	/**
	 * 页面变化监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeping currentIndex in step here is what makes getCurrentPicturePath and
			// getLoadComplete refer to the page the user sees.
			currentIndex = position;
			pageHint.setText((position + 1) + "/" + showList.size());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * The adapter keeps three parallel structures indexed by page position: the picture paths, the
	 * per-page load-complete flags and the bitmaps it decoded itself.
	 */
	class ImageMultiPreviewAdapter extends PagerAdapter {

		private String[] picture_list;

		/**
		 * Each entry stays null until the full picture for that page finishes loading, so a null
		 * entry means "not loaded yet" rather than false.
		 */
		private Boolean[] isloadComplete;

		private Bitmap[] bitmaps;
		
		Map<Integer,PhotoViewAttacher> attacherMap = new HashMap<Integer, PhotoViewAttacher>();

		public ImageMultiPreviewAdapter(String[] picture_list) {
			this.picture_list = picture_list;
			this.isloadComplete = new Boolean[picture_list.length];
			this.bitmaps = new Bitmap[picture_list.length];
		}

		public Map<Integer, PhotoViewAttacher> getAttacherMap() {
			return attacherMap;
		}

		@Override
		public int getCount() {
			return picture_list == null ? 0 : picture_list.length;
		}

		public String getCurrentPicturePath() {
			// Uses the activity's currentIndex rather than any index of its own.
			return (picture_list == null || picture_list.length == 0) ? null : picture_list[currentIndex];
		}

		public Boolean getLoadComplete() {
			// Can return null for a page still loading; callers must check for null before
			// unboxing.
			return isloadComplete[currentIndex];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			RelativeLayout photoLayout = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.dialog_loading_image, null);
			final ImageView view = (ImageView) photoLayout
					.findViewById(R.id.dialog_loading_image_photo);
			final ProgressBar progressBar = (ProgressBar) photoLayout
					.findViewById(R.id.dialog_loading_image_progress);
			// Local pictures need no download progress, so their spinner is hidden up front.
			if (ImageLoaderManager.getInstance().isLocal(picture_list[position])) {
				progressBar.setVisibility(View.GONE);
			}

			// Builds the thumbnail address by swapping the large-type query fragment for the thumb
			// one; a path without that fragment stays unchanged, so the thumbnail and the full
			// picture are then the same.
			final String smallUri = picture_list[position].replace(
					"type=large&wf=2", "type=thumb&wf=2");

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true);

			// A remote thumbnail only gets a loading placeholder, while a locally cached one is
			// decoded synchronously and shown before the full picture arrives.
			if (!ImageLoaderManager.getInstance().isLocal(smallUri)) {
				builder.showImageOnLoading(R.drawable.pic_loading);
			} else {
				File f = new File(ImageLoaderManager.getInstance()
						.getLocalPath(smallUri));
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				view.setImageBitmap(bitmap);
				// 记录下来，退出时回收
				bitmaps[position] = bitmap;
			}

			DisplayImageOptions defaultOptions = builder.build();
			// The full picture is then loaded into the same ImageView; only onLoadingComplete
			// matters, where it hides the progress bar and marks the page as saveable.
			ImageLoaderManager
					.getLoader()
					.displayImage(picture_list[position], view, defaultOptions,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									progressBar.setVisibility(View.GONE);
									isloadComplete[position] = new Boolean(true);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							}, new ImageLoadingProgressListener() {

								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// The byte counts become a percentage, so 512 of 2048 bytes
									// sets the progress to 25.
									int progressInt = (int) (((float) current / (float) total) * 100);
									progressBar.setProgress(progressInt);
								}
							});
			
			
			// The inflated layout itself is returned as the page key, which is why
			// isViewFromObject can compare by identity and destroyItem can cast the key back to a
			// View.
			container.addView(photoLayout);
			return photoLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public Bitmap[] getBitmaps() {
			return bitmaps;
		}

		public void setBitmaps(Bitmap[] bitmaps) {
			this.bitmaps = bitmaps;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_image_multi_preview_navigator_back:
			finish();
			break;
		case R.id.activity_image_multi_preview_download:
			// 下载到本地
			String url = adapter.getCurrentPicturePath();
			// Saving is only allowed once the visible page's full picture has loaded; the file
			// copied is the image loader's local copy for that URL, not the URL itself.
			if (url != null && adapter.getLoadComplete() != null
					&& adapter.getLoadComplete()) {
				String localPath = ImageLoaderManager.getInstance()
						.getLocalPath(url);
				File picFile = new File(localPath);
				// 直接保存到相册
				Utils.saveImageToGallery(this, picFile);
				showToast("已保存至" + DeviceInfo.getStorePath(this) + "文件夹");
				
			}
			break;
		}
	}
	
	private void requestScanFile(File file) {
		// Asks the media scanner to index the given file so that gallery apps can list it.
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		i.setData(Uri.fromFile(file));
		sendBroadcast(i);
	}
}
