/*
 * An Android screen that edits a photo read from the path in the launching intent's "image_path"
 * extra, then writes the result back to that same path. The user can change saturation, brightness
 * and contrast with three seek bars, or paint a mosaic through a custom view. onCreate decodes the
 * file into srcBitmap, and initView copies it into a mutable outBitmap that the view shows. Each
 * slider change redraws srcBitmap through a colour matrix into outBitmap, and switching modes
 * copies outBitmap back into a new srcBitmap, which becomes the base for later changes. Save, the
 * back button and the back key each recycle both bitmaps before finishing.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.views.MosaicImageViewNew;

import java.io.File;

public class AddCarEditImageActivity extends BaseActivity {

	private ImageButton mBackButton;
	private ImageButton mNextButton;
	private LinearLayout mCtrlLayout;
	private LinearLayout mMosaicKeyLayout;
	private LinearLayout mCtrlKeyLayout;
	private TextView mCtrlText;
	private TextView mMosaicText;
	private ImageView mCtrlImage;
	private ImageView mMosaicImage;

	/**
	 * Read from the intent in onCreate; on save the edited image is written over this same file.
	 */
	private String mPathName = null;
	/**
	 * Base image that the slider filters are drawn from; it is replaced by a fresh RGB_565 copy of
	 * outBitmap when the adjust panel opens or mosaic is turned off.
	 */
	private Bitmap srcBitmap;
	/**
	 * The bitmap the sliders draw into and the view displays; this is what gets saved.
	 */
	private Bitmap outBitmap;
	private MosaicImageViewNew mImageView = null;
	private SeekBar SaturationseekBar = null;// 纯度
	private SeekBar BrightnessseekBar = null;// 亮度
	private SeekBar ContrastseekBar = null;// 对比度


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_edit_image);
		mPathName = getIntent().getStringExtra("image_path");
		// decodeFile returns null for a missing or unreadable file; the activity then cancels and
		// finishes without calling initView, so no listener is ever attached to work on a null
		// bitmap.
		srcBitmap = BitmapFactory.decodeFile(mPathName);
		if(srcBitmap == null){
			showToast("图片已损坏，请选择其他图片");
			Intent intent = getIntent();
	    	setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}else{
			initView();
			initEvent();
		}
	}
	
	private void initView(){
		mCtrlKeyLayout = (LinearLayout) findViewById(R.id.activity_add_car_edit_image_menu_ctrl);
		mMosaicKeyLayout = (LinearLayout) findViewById(R.id.activity_add_car_edit_image_menu_mosaic);
		mCtrlLayout = (LinearLayout)findViewById(R.id.activity_add_car_edit_image_ctrl_layout);
		mCtrlText = (TextView) findViewById(R.id.activity_add_car_edit_image_menu_ctrl_text);
		mMosaicText = (TextView) findViewById(R.id.activity_add_car_edit_image_menu_mosaic_text);
		mCtrlImage = (ImageView) findViewById(R.id.activity_add_car_edit_image_menu_ctrl_image);
		mMosaicImage = (ImageView) findViewById(R.id.activity_add_car_edit_image_menu_mosaic_image);
		mNextButton = (ImageButton)findViewById(R.id.activity_add_car_edit_image_navigator_save);
		mBackButton = (ImageButton)findViewById(R.id.activity_add_car_edit_image_navigator_back);
		mImageView = (MosaicImageViewNew)findViewById(R.id.activity_add_car_edit_iamge_view);
		
		// A Canvas needs a mutable bitmap, so the decoded image is copied into a new ARGB_8888
		// bitmap of the same size.
		outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint pt = new Paint();
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, pt);
        	
        // The view is handed outBitmap, the same bitmap that the slider listeners later redraw
        // into.
        mImageView.init(outBitmap);
        SaturationseekBar = (SeekBar)findViewById(R.id.activity_add_car_edit_image_Saturationseekbar);
		BrightnessseekBar = (SeekBar) findViewById(R.id.activity_add_car_edit_image_brightnessseekbar);
		ContrastseekBar = (SeekBar) findViewById(R.id.activity_add_car_edit_image_contrastseekbar);
	}
	
	private void initEvent(){
		mNextButton.setOnClickListener(clickListener);
		mBackButton.setOnClickListener(clickListener);
		mCtrlKeyLayout.setOnClickListener(clickListener);
		mMosaicKeyLayout.setOnClickListener(clickListener);
		
		// 纯度改变事件
		SaturationseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				ColorMatrix cMatrix = new ColorMatrix();
				// 设置饱和度
				cMatrix.setSaturation((float) (progress / 100.0));
				Paint pt = new Paint();

				pt.setColorFilter(new ColorMatrixColorFilter(cMatrix));
				Canvas canvas = new Canvas(outBitmap);
				// Drawing from srcBitmap on every change replaces the previous result, so moving
				// one slider discards the effect of the other two.
				canvas.drawBitmap(srcBitmap, 0, 0, pt);
				mImageView.setImageBitmap(outBitmap);
			}
		});
		// 亮度改变事件
		BrightnessseekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int progress,
							boolean fromUser) {
						// 127 is the neutral position: progress 127 adds 0, while progress 200
						// adds 73 to each of R, G and B; the alpha row is left as identity.
						int brightness = progress - 127;
						ColorMatrix cMatrix = new ColorMatrix();
						cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0,
								1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0,
								0, 0, 1, 0 });
						Paint pt = new Paint();
						pt.setColorFilter(new ColorMatrixColorFilter(cMatrix));
						Canvas canvas = new Canvas(outBitmap);
						canvas.drawBitmap(srcBitmap, 0, 0, pt);
						mImageView.setImageBitmap(outBitmap);
					}
				});
		// 对比度改变事件
		ContrastseekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int progress,
							boolean fromUser) {
						// 64 is the neutral position: progress 64 gives (64+64)/128 = 1.0,
						// progress 0 gives 0.5 and progress 192 gives 2.0; only R, G and B are
						// scaled, with no offset, and alpha is kept.
						float contrast = (float) ((progress + 64) / 128.0);
						ColorMatrix cMatrix = new ColorMatrix();
						cMatrix.set(new float[] { contrast, 0, 0, 0, 0, 0,
								contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0, 0,
								0, 1, 0 });
						Paint pt = new Paint();
						pt.setColorFilter(new ColorMatrixColorFilter(cMatrix));
						Canvas canvas = new Canvas(outBitmap);
						canvas.drawBitmap(srcBitmap, 0, 0, pt);
						mImageView.setImageBitmap(outBitmap);
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key recycles both bitmaps and finishes without calling setResult itself, unlike
		// the on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			recycleBitmap();
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void recycleBitmap()
	{
		// The null and isRecycled checks let this run more than once, as happens when a button
		// path and another exit both reach it.
		if(srcBitmap!=null&& !srcBitmap.isRecycled())
		{
			srcBitmap.recycle();
			srcBitmap=null;
		}
		if(outBitmap!=null&& !outBitmap.isRecycled())
		{
			outBitmap.recycle();
			outBitmap=null;
		}
		System.gc();
	}
		
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.activity_add_car_edit_image_navigator_back:
					Intent intent = getIntent();
			    	setResult(Activity.RESULT_CANCELED, intent);
			    	recycleBitmap();
					finish();
					break;
				case R.id.activity_add_car_edit_image_navigator_save:
					
					File saveFile = new File(mPathName);
				   try {
				    if (saveFile.exists())
				    {
				     saveFile.createNewFile();
				    }
				   }catch (Exception e) 
				   {
				    e.printStackTrace();
				   }
				   // outBitmap is written over the original path before recycleBitmap runs,
				   // because it must still be valid while it is compressed.
				   ImageUtil.compressBmpToFile(outBitmap, mPathName);
					Intent intentok = getIntent();
					// The same path is returned to the caller, so it reads the edited image from
					// where the original was.
					intentok.putExtra("image_path", mPathName);

					setResult(Activity.RESULT_OK, intentok);
					recycleBitmap();
				   finish();

					break;
				case R.id.activity_add_car_edit_image_menu_ctrl:
					// Opening the panel first copies the current outBitmap, including any mosaic,
					// into a new srcBitmap, so the slider filters start from the latest result
					// rather than the file as decoded.
					if(mCtrlLayout.getVisibility() == View.GONE) {
						Paint pt = new Paint();
				        srcBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.RGB_565);
				        Canvas canvas = new Canvas(srcBitmap);
				        canvas.drawBitmap(outBitmap, 0, 0, pt);
			        	mImageView.setImageBitmap(srcBitmap);
						mImageView.setMosaic(false);
						
						// These reset each slider to its neutral value, 1.0 saturation, zero
						// brightness offset and 1.0 contrast, so the sliders match the newly
						// copied base image.
						SaturationseekBar.setProgress(100);
						BrightnessseekBar.setProgress(127);
						ContrastseekBar.setProgress(64);
						mCtrlText.setTextColor(getResources().getColor(R.color.car_image_edit_focus_text));
						mCtrlImage.setImageResource(R.drawable.btn_image_ctrl_focus);
						mMosaicText.setTextColor(getResources().getColor(R.color.car_image_edit_text));
						mMosaicImage.setImageResource(R.drawable.btn_image_mosaic);
						mCtrlLayout.setVisibility(View.VISIBLE);
					}else if(mCtrlLayout.getVisibility() == View.VISIBLE) {
						mCtrlText.setTextColor(getResources().getColor(R.color.car_image_edit_text));
						mCtrlImage.setImageResource(R.drawable.btn_image_ctrl);
						mCtrlLayout.setVisibility(View.GONE);
					}
					break;
				case R.id.activity_add_car_edit_image_menu_mosaic:
					// Turning mosaic off copies the result into srcBitmap the same way opening the
					// adjust panel does; turning it on closes the adjust panel and re-initialises
					// the view with outBitmap.
					if (mImageView.isMosaic()) {
						Paint pt = new Paint();
				        srcBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.RGB_565);
				        Canvas canvas = new Canvas(srcBitmap);
				        canvas.drawBitmap(outBitmap, 0, 0, pt);
			        	mImageView.setImageBitmap(srcBitmap);
						mImageView.setMosaic(false);
						mMosaicText.setTextColor(getResources().getColor(R.color.car_image_edit_text));
						mMosaicImage.setImageResource(R.drawable.btn_image_mosaic);
					}else{
						mImageView.setMosaic(true);
						mMosaicText.setTextColor(getResources().getColor(R.color.car_image_edit_focus_text));
						mMosaicImage.setImageResource(R.drawable.btn_image_mosaic_focus);
						mCtrlText.setTextColor(getResources().getColor(R.color.car_image_edit_text));
						mCtrlImage.setImageResource(R.drawable.btn_image_ctrl);
						mCtrlLayout.setVisibility(View.GONE);
						mImageView.init(outBitmap);
					}
					break;
				default:
					break;
			}
		}
	};
}
