/*
 * Shows one of four empty car-part diagrams, selected by the componentType attribute, and overlays
 * numbered CarComponentDot views at fractional positions. Dots need the view's size, so a one-shot
 * global layout listener records width and height, adds the dots, and then colors and wires them
 * from the stored descriptors. Descriptors and a click listener must be supplied through
 * setDescriptors or setDescriptorsAll before that first layout. setDescriptor updates a single dot
 * afterwards, in "all" mode only.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.web.entity.CarComponentDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarComponentView extends RelativeLayout {

	/**
	 * Indexed by type, in the same order as positionArr.
	 */
	int[] imgArr = {
	R.drawable.img_parts_in_empty,
			R.drawable.img_parts_out_empty,
			R.drawable.img_parts_bone_empty,
			R.drawable.img_parts_control_empty };
	// 每个点：{ 编号, x 比例, y 比例 }
	float[][][] positionArr = {
	// 内饰
			{ { 1, 0.816f, 0.25f }, { 2, 0.708f, 0.250f },
					{ 3, 0.708f, 0.459f }, { 4, 0.556f, 0.459f },
					{ 5, 0.839f, 0.459f }, { 6, 0.556f, 0.250f },
					{ 7, 0.556f, 0.083f }, { 8, 0.306f, 0.083f },
					{ 9, 0.250f, 0.250f }, { 10, 0.055f, 0.459f },
					{ 11, 0.248f, 0.670f }, { 12, 0.305f, 0.832f },
					{ 13, 0.556f, 0.832f }, { 14, 0.556f, 0.670f },
					{ 15, 0.155f, 0.459f } },
			// 外观
			{ { 1, 0.094f, 0.456f }, { 2, 0.273f, 0.456f },
					{ 3, 0.384f, 0.456f }, { 4, 0.221f, 0.781f },
					{ 5, 0.3f, 0.813f }, { 6, 0.427f, 0.753f },
					{ 7, 0.543f, 0.753f }, { 8, 0.721f, 0.753f },
					{ 9, 0.632f, 0.816f }, { 10, 0.641f, 0.456f },
					{ 11, 0.721f, 0.456f }, { 12, 0.877f, 0.456f },
					{ 13, 0.632f, 0.094f }, { 14, 0.721f, 0.134f },
					{ 15, 0.543f, 0.134f }, { 16, 0.427f, 0.134f },
					{ 17, 0.3f, 0.094f }, { 18, 0.221f, 0.134f },
					{ 19, 0.519f, 0.456f } },
			// 骨骼
			{ { 1, 0.277f, 0.768f }, { 2, 0.277f, 0.523f },
					{ 3, 0.486f, 0.227f }, { 4, 0.648f, 0.23f },
					{ 5, 0.533f, 0.384f }, { 6, 0.51f, 0.616f },
					{ 7, 0.649f, 0.59f }, { 8, 0.675f, 0.384f },
					{ 9, 0.805f, 0.23f }, { 10, 0.695f, 0.077f },
					{ 11, 0.919f, 0.248f }, { 12, 0.594f, 0.12f },
					{ 13, 0.394f, 0.248f }, { 14, 0.398f, 0.425f },
					{ 15, 0.18f, 0.464f }, { 16, 0.277f, 0.248f },
					{ 17, 0.588f, 0.439f } },
			// 操控
			{ { 1, 0.204f, 0.314f }, { 2, 0.094f, 0.356f },
					{ 3, 0.265f, 0.395f }, { 4, 0.375f, 0.373f },
					{ 5, 0.484f, 0.292f }, { 6, 0.295f, 0.67f },
					{ 7, 0.826f, 0.477f }, { 8, 0.634f, 0.196f },
					{ 9, 0.085f, 0.234f }, { 10, 0.265f, 0.572f },
					{ 11, 0.789f, 0.355f }, { 12, 0.57f, 0.395f } } };
	/**
	 * Used only by initDescriptors; allOnclickListener is used by initDescriptorsAll and
	 * setDescriptor.
	 */
	View.OnClickListener onClickListener;
	View.OnClickListener allOnclickListener;
	ImageView imageView;

	/**
	 * Both stay zero until the first layout pass that reports a size; the zero check also keeps
	 * dot placement to one run.
	 */
	int width, height;
	int type;
	Map<Integer, CarComponentDot> dotMap;
	List<CarComponentDescriptor> descriptors;

	public CarComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.combine_car_component_view, this, true);
		imageView = (ImageView) findViewById(R.id.combine_car_component_view_img);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CarComponentView);
		// Defaults to 1. It indexes imgArr and positionArr, so values outside 0..3 throw
		// ArrayIndexOutOfBoundsException.
		type = typedArray.getInt(R.styleable.CarComponentView_componentType, 1);
		typedArray.recycle();
		ImageLoaderManager.getLoader().displayImage(
				"drawable://" + imgArr[type], imageView);
		final ViewTreeObserver vto = getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 布局完成、宽高确定后才放置小圆点
				if (width == 0 && height == 0) {
					width = getWidth();
					height = getHeight();

					// The listener stays registered while the measured size is zero.
					if (width == 0 || height == 0) {
						return;
					}
					// Below API 16 only the older removeGlobalOnLayoutListener name exists.
					if (Build.VERSION.SDK_INT < 16) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					initPartImg();
					// Only one mode is applied: if an "all" listener was set, it takes precedence
					// over the plain one.
					if (allOnclickListener != null) {
						initDescriptorsAll();
					} else {
						initDescriptors();
					}
				}
			}
		});

	}

	private void initPartImg() {
		float[][] positions = positionArr[type];
		int delta = getResources().getDimensionPixelSize(
				R.dimen.padding_default);
		dotMap = new HashMap<Integer, CarComponentDot>();
		for (int i = 0; i < positions.length; i++) {
			float[] item = positions[i];
			CarComponentDot dot = new CarComponentDot(getContext(), null);
			dot.setDotId((int) item[0]);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Positions scale with the measured size, then shift up and left by padding_default.
			// With width 1000, x 0.816 and delta 10, leftMargin is 806.
			lp.leftMargin = (int) (width * item[1] - delta);
			lp.topMargin = (int) (height * item[2] - delta);
			addView(dot, lp);
			// Keyed by the dot number from item[0], which starts at 1.
			dotMap.put((int) item[0], dot);
		}
		invalidate();
	}

	private void initDescriptors() {
		if (descriptors == null || onClickListener == null) {
			return;
		}
		for (CarComponentDescriptor item : descriptors) {
			// p_id is zero-based and dot numbers are one-based, so p_id 0 maps to dot 1. Ids
			// without a dot are skipped.
			CarComponentDot dot = dotMap.get(item.getP_id() + 1);
			if (dot == null) {
				continue;
			}
			// In this mode every matched dot turns red, whatever the descriptor contains, and
			// carries the descriptor as its tag.
			dot.getDotBtn().setImageResource(R.drawable.icon_red_small);
			dot.getDotBtn().setTag(item);
			dot.getDotBtn().setOnClickListener(onClickListener);
		}
	}

	private void initDescriptorsAll() {
		if (descriptors == null || allOnclickListener == null) {
			return;
		}
		for (CarComponentDescriptor item : descriptors) {
			CarComponentDot dot = dotMap.get(item.getP_id() + 1);
			if (dot == null) {
				continue;
			}
			// 当小圆点的属性值不为空时 则小圆点的图标为红色
			if (TextUtils.isEmpty(item.getP_link())
					&& TextUtils.isEmpty(item.getP_Local())
					&& TextUtils.isEmpty(item.getDescription())) {
				dot.getDotBtn().setImageResource(R.drawable.icon_green_small);
			} else {
				dot.getDotBtn().setImageResource(R.drawable.icon_red_small);
			}
			dot.getDotBtn().setTag(item);
			dot.getDotBtn().setOnClickListener(allOnclickListener);
		}
	}

	public void setDescriptor(CarComponentDescriptor item) {
		if (descriptors == null || allOnclickListener == null) {
			return;
		}
		CarComponentDot dot = dotMap.get(item.getP_id() + 1);
		if (dot == null) {
			return;
		}
		// 当小圆点的属性值不为空时 则小圆点的图标为红色
		if (TextUtils.isEmpty(item.getP_link())
				&& TextUtils.isEmpty(item.getP_Local())
				&& TextUtils.isEmpty(item.getDescription())) {
			// The empty case here uses icon_dot_green, not the icon_green_small used in
			// initDescriptorsAll.
			dot.getDotBtn().setImageResource(R.drawable.icon_dot_green);
		} else {
			dot.getDotBtn().setImageResource(R.drawable.icon_red_small);
		}

		dot.getDotBtn().setTag(item);
		dot.getDotBtn().setOnClickListener(allOnclickListener);
	}

	public void setDescriptors(List<CarComponentDescriptor> descriptors,
			OnClickListener onClickListener) {
		// This only stores the values. Dots are colored on the first layout, so a call after that
		// changes no dot.
		this.descriptors = descriptors;
		this.onClickListener = onClickListener;
	}

	public void setDescriptorsAll(List<CarComponentDescriptor> descriptors,
			OnClickListener onClickListener) {
		this.descriptors = descriptors;
		this.allOnclickListener = onClickListener;
	}

}
