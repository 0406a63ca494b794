/*
 * Shows one picture decoded from a file path passed in the intent, with a title and a number label
 * chosen by an image type extra. Types 1, 2 and 3 each set their own title and label prefix; any
 * other type keeps the default title and shows the number string unchanged. The decoded bitmap is
 * recycled in onDestroy.
 */
package com.torteren.velvivio.activity.addcar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener{
	
	TextView titleView;
	ImageView imageView;
	ImageButton back;
	Bitmap bitmap;
	String pathName;
	int numberType;
	TextView numberView;
	String numberStr;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		pathName = getIntent().getStringExtra("image_path");
		numberType = getIntent().getIntExtra("image_type",0);
		numberStr = getIntent().getStringExtra("image_number");
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap was decoded at full size in initView, so it is freed here instead of waiting
		// for the collector.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		System.gc();
	}
	
	private void initView(){
		back = (ImageButton) findViewById(R.id.activity_image_detail_navigator_back);
		titleView = (TextView) findViewById(R.id.activity_image_detail_navigator_title);
		numberView = (TextView) findViewById(R.id.activity_image_detail_number);
		imageView = (ImageView) findViewById(R.id.activity_image_detail_navigator_photo);
		// Decoded at full size; decodeFile returns null for a missing or unreadable file, which
		// leaves the image view empty.
		bitmap = BitmapFactory.decodeFile(pathName);

		imageView.setImageBitmap(bitmap);
		
		// Hides the label when no number was passed; the switch below still sets its text, but it
		// stays hidden.
		if(TextUtils.isEmpty(numberStr)){
			numberView.setVisibility(View.GONE);
		}
		
		switch (numberType) {
		case 1:
			titleView.setText("车架图片");
			numberStr = "车架编号："+numberStr;
			break;
		case 2:
			titleView.setText("登记证图片");
			numberStr = "登记证编号："+numberStr;
			break;
		case 3:
			titleView.setText("行驶证图片");
			numberStr = "行驶证档案编号："+numberStr;
			break;
		default:
			break;
		}

		numberView.setText(numberStr);
	}
	
	private void initEvent(){
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_image_detail_navigator_back:
			finish();
			break;
		default:
			break;
		}
	}

}
