/*
 * Shows one image, passed as the "imgurl" intent extra, full screen with drag and pinch-zoom, and
 * can save it to the device gallery. A normal-size copy is shown first; once the window gains
 * focus the image is centred vertically, and only then does the full-size download start, with a
 * percentage indicator. Touch handling keeps tx, ty and scale in step with the view's translation
 * and scale, then snaps edges back toward the screen on release. Touching the image before the
 * full-size copy arrives cancels the swap to it and hides the indicator.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.velvivio.utils.Utils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.ImageLoaderManager;

import java.io.File;

public class ImagePreviewActivity extends BaseActivity
{

	/**
	 * Last position of the primary pointer; each ACTION_MOVE computes its delta from here and then
	 * overwrites it.
	 */
	float lastx1;
	float lasty1;
	/**
	 * On-screen edges of the scaled image, recomputed at the start of every touch event from tx,
	 * ty and scale.
	 */
	float imgx1, imgx2;
	float imgy1, imgy2;
	/**
	 * Pointer spacing at the previous pinch step; each zoom step multiplies scale by the new
	 * spacing divided by this one.
	 */
	float lastDistance;

	String imgurl;

	ImageView img, bigImg;
	TextView bigImgLoad;
	RelativeLayout loadingContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		imgurl = getIntent().getStringExtra("imgurl");
		initView();
		initEvent();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus gain, because startAnim reads img.getHeight(), which is
		// only meaningful once the view has been laid out.
		if (!isAnimShow)
		{
			startAnim();
			isAnimShow = true;
		}
	}

	private void initView()
	{
		img = (ImageView) findViewById(R.id.activity_case_image_preview_img);
		loadingContainer = (RelativeLayout) findViewById(R.id.activity_case_image_preview_loading_container);
		bigImg = (ImageView) findViewById(R.id.activity_case_image_preview_img_big);
		bigImgLoad = (TextView) findViewById(R.id.activity_case_bigimg_load);

		// The normal-size variant ("type=normal") appears straight away; the full-size variant is
		// fetched later by startLoadingBigImg.
		ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgurl, "type=normal&wf=2"), img);

		mBack = (ImageButton) findViewById(R.id.activity_album_image_preview_back);
		mDownload = (ImageButton) findViewById(R.id.activity_album_image_preview_download);
	}

	private void initEvent()
	{
		mBack.setOnClickListener(clickListener);
		mDownload.setOnClickListener(clickListener);
	}

	private void startLoadingBigImg()
	{
		ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgurl, "wf=2"), bigImg,
				ImageLoaderManager.getInstance().getDefaultOptions(), new SimpleImageLoadingListener()
				{

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						isBigImgLoaded = true;
						bigImgLoad.setText("100%");
						loadingContainer.setVisibility(View.INVISIBLE);
						// A touch before completion sets isBigImgLoadCanced, so the zoomable view
						// keeps the normal-size image the user is already handling.
						if (!isBigImgLoadCanced)
						{
							ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgurl, "wf=2"), img);
						}
					}
				}, new ImageLoadingProgressListener()
				{

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total)
					{
						if (!isBigImgLoadCanced)
						{
							// The indicator is shown only while bytes remain and no touch has
							// cancelled the swap; the text updates regardless, e.g. 512 of 2048
							// gives "25%".
							if (current < total)
							{
								loadingContainer.setVisibility(View.VISIBLE);
							}
						}
						bigImgLoad.setText(current * 100 / total + "%");
					}
				});
	}

	boolean isAnimShow = false;
	int defaultDuration = 200;

	boolean isBigImgLoaded = false;
	boolean isBigImgLoadCanced = false;

	/**
	 * The translation and scale last applied to img, used as the source for the edge bounds
	 * because the animators only write the view's properties.
	 */
	float tx = 0, ty = 0;
	float scale = 1f;

	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.activity_album_image_preview_back:
				animationFinish();
				break;
			case R.id.activity_album_image_preview_download:
				// Saves whichever variant is already cached: full size once it has loaded,
				// otherwise the normal-size one.
				String url = isBigImgLoaded ? Utils.addUrlParameters(imgurl, "wf=2") : Utils.addUrlParameters(imgurl,
						"type=normal&wf=2");
				String localPath = ImageLoaderManager.getInstance().getLocalPath(url);
				// Nothing is saved, and no message is shown, unless the loader's cached file
				// exists.
				if (new File(localPath) != null && new File(localPath).exists())
				{
					requestScanFile(localPath);
					showToast("已保存至相册");
				}
				break;
			default:
				break;
			}
		}
	};

	private void startAnim()
	{
		// Centres the image vertically, e.g. a screen 1920 high and an image 800 high gives ty =
		// 560.
		ty = (getScreenHeight() - img.getHeight()) / 2f;
		ObjectAnimator ytrans = ObjectAnimator.ofFloat(img, "translationY", ty);
		ytrans.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator arg0)
			{
				mBack.setVisibility(View.GONE);
				mDownload.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animator arg0)
			{
				mBack.setVisibility(View.VISIBLE);
				mDownload.setVisibility(View.VISIBLE);
				// The full-size download starts only after the image has been placed, so it never
				// begins before the first focus gain.
				startLoadingBigImg();
			}

			@Override
			public void onAnimationCancel(Animator arg0)
			{

			}
		});
		// Zero duration makes this an immediate placement, but it still fires the listener that
		// reveals the buttons.
		ytrans.setDuration(0).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		if (!isBigImgLoaded)
		{
			loadingContainer.setVisibility(View.INVISIBLE);
			isBigImgLoadCanced = true;
		}

		// The default pivot is the view centre, so scaling grows the image equally on both sides:
		// width 400 at scale 2 with tx 0 gives imgx1 = -200 and imgx2 = 600.
		imgx1 = -img.getWidth() * (scale - 1f) / 2f + tx;
		imgx2 = imgx1 + img.getWidth() * scale;

		imgy1 = -img.getHeight() * (scale - 1f) / 2f + ty;
		imgy2 = imgy1 + img.getHeight() * scale;
		float current;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			lastx1 = event.getX();
			lasty1 = event.getY();
			break;
		// When the first pointer lifts, the remaining one becomes index 0 in later events, so its
		// position is taken from index 1 now to avoid a jump on the next move.
		case MotionEvent.ACTION_POINTER_UP:
			int index = event.getActionIndex();
			if (index == 0)
			{
				lastx1 = event.getX(1);
				lasty1 = event.getY(1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastx1;
			float dy = event.getY() - lasty1;
			lastx1 = event.getX();
			lasty1 = event.getY();
			// Dragging further in a direction where an edge has already come inside the screen is
			// damped tenfold, e.g. dx -30 becomes -3, giving a rubber-band feel.
			if (imgx1 <= 0 && imgx2 <= getScreenWidth() && dx < 0 || imgx1 >= 0 && imgx2 >= getScreenWidth() && dx > 0)
			{
				dx /= 10f;
			}
			if (imgy1 <= 0 && imgy2 <= getScreenHeight() && dy < 0 || imgy1 >= 0 && imgy2 >= getScreenHeight() && dy > 0)
			{
				dy /= 10f;
			}
			if (event.getPointerCount() == 1)
			{
				float newtx = tx + dx;
				float newty = ty + dy;
				tx = newtx;
				ty = newty;
				ObjectAnimator tranx = ObjectAnimator.ofFloat(img, "translationX", newtx);
				ObjectAnimator trany = ObjectAnimator.ofFloat(img, "translationY", newty);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(tranx, trany);
				set.setDuration(0).start();
			}
			else
			{
				current = getDistance(event);
				// Ratio of the current spacing to the previous one, e.g. 100 to 150 pixels zooms
				// by 1.5.
				float scaleSize = (current / lastDistance);
				lastDistance = current;
				scale *= scaleSize;
				ObjectAnimator xscale = ObjectAnimator.ofFloat(img, "scaleX", scale);
				ObjectAnimator yscale = ObjectAnimator.ofFloat(img, "scaleY", scale);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(xscale, yscale);
				set.setDuration(0).start();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Zooming out below 1 springs back to scale 1, no horizontal offset and vertical
			// centring, over 100 ms.
			if (scale < 1)
			{
				scale = 1f;
				tx = 0;
				ty = (getScreenHeight() - img.getHeight()) / 2f;
				ObjectAnimator tranx = ObjectAnimator.ofFloat(img, "translationX", tx);
				ObjectAnimator trany = ObjectAnimator.ofFloat(img, "translationY", ty);
				ObjectAnimator xscale = ObjectAnimator.ofFloat(img, "scaleX", 1f);
				ObjectAnimator yscale = ObjectAnimator.ofFloat(img, "scaleY", 1f);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(tranx, trany, xscale, yscale);
				set.setDuration(100).start();
			}
			else
			{
				// With a gap on the right, tx = -w(scale-1)/2 puts the right edge at x = image
				// width (400 at scale 2 gives tx -200 and edges at -400 and 400); with a gap on
				// the left, the opposite value puts the left edge at 0.
				if (imgx1 < 0 && imgx2 < getScreenWidth())
				{
					tx = -img.getWidth() * (scale - 1f) / 2f;
				}
				else if (imgx1 > 0 && imgx2 > getScreenWidth())
				{
					tx = img.getWidth() * (scale - 1f) / 2f;
				}
				// ty1 aligns the top edge to 0 and ty2 aligns the bottom edge to the screen
				// height; the branches below pick whichever edge needs the shorter move.
				float ty1 = img.getHeight() * (scale - 1f) / 2f;
				float ty2 = getScreenHeight() - img.getHeight() * (scale + 1f) / 2f;
				if (imgy1 < 0 && imgy2 < getScreenHeight())
				{
					if (0 - imgy1 < getScreenHeight() - imgy2)
					{
						ty = ty1;
					}
					else
					{
						ty = ty2;
					}
				}
				else if (imgy1 > 0 && imgy2 > getScreenHeight())
				{
					if (imgy1 - 0 < imgy2 - getScreenHeight())
					{
						ty = ty1;
					}
					else
					{
						ty = ty2;
					}
				}
				ObjectAnimator tranx = ObjectAnimator.ofFloat(img, "translationX", tx);
				ObjectAnimator trany = ObjectAnimator.ofFloat(img, "translationY", ty);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(tranx, trany);
				set.setDuration(100).start();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Records the starting spacing when a second finger lands, so the first pinch move
			// gives a ratio near 1.
			lastDistance = getDistance(event);
			break;
		}
		return true;
	}

	/**
	 * Euclidean distance between pointers 0 and 1; it needs at least two pointers in the event.
	 */
	float getDistance(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			animationFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void animationFinish()
	{
		finish();
	}

	private void requestScanFile(String file)
	{
		// The cached file is decoded and inserted into MediaStore as a new image with its own
		// file; the query below reads that new row's DATA column to get the path to scan.
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "nextcar", "");
		Uri uri = Uri.parse(insertedUri);
		String img_path;
		String[] proj =
		{ MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		img_path = actualimagecursor.getString(actual_image_column_index);
		File aFile = new File(img_path);
		requestScanFile(aFile);
	}

	private void requestScanFile(File file)
	{
		// Broadcasts a media-scanner request so gallery apps pick up the inserted file.
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		i.setData(Uri.fromFile(file));
		sendBroadcast(i);
	}
	private ImageButton mBack;
	private ImageButton mDownload;
}
