/*
 * Compound view for one numbered dot, inflated from combine_car_component_dot into itself.
 * setDotId stores the number and shows it as text. getDotBtn exposes the image button so that
 * CarComponentView can recolor it and attach click handling.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

public class CarComponentDot extends RelativeLayout {

	int dotId;
	TextView txt;
	ImageButton dotBtn;

	public CarComponentDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.combine_car_component_dot, this, true);
		initView();
	}

	private void initView() {
		dotBtn = (ImageButton) findViewById(R.id.combine_car_component_dot_img);
		txt = (TextView) findViewById(R.id.combine_car_component_dot_txt);
	}

	public int getDotId() {
		return dotId;
	}

	public void setDotId(int dotId) {
		this.dotId = dotId;
		// Concatenating with "" turns the int into text; setText(int) would treat the value as a
		// resource id.
		txt.setText("" + this.dotId);
	}

	public ImageButton getDotBtn() {
		return dotBtn;
	}

}
