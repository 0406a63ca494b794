/*
 * Top bar for the main screens, inflated into itself, holding user, location, search and logo
 * buttons, a new-car title and a city label. The host wires all of them to a single listener
 * through initEvent and toggles them with the show methods.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

public class MainNavigator extends RelativeLayout {

	ImageButton userBtn;
	ImageButton locBtn;
	TextView city;
	ImageButton searchBtn;
	View logoBtn;
	TextView titleNewCar;

	public MainNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.combine_main_navigator,
				this, true);
		initView();
	}

	private void initView() {
		userBtn = (ImageButton) findViewById(R.id.combine_main_navigator_user);
		locBtn = (ImageButton) findViewById(R.id.combine_main_navigator_loc);
		city = (TextView) findViewById(R.id.combine_main_navigator_city);
		searchBtn = (ImageButton) findViewById(R.id.combine_main_navigator_search);
		logoBtn = findViewById(R.id.combine_main_navigator_icon);
		titleNewCar = (TextView) findViewById(R.id.combine_main_navigator_title_new_car);
	}

	/**
	 * One listener serves all six views, so the caller tells them apart by view id.
	 */
	public void initEvent(OnClickListener onClickListener) {
		userBtn.setOnClickListener(onClickListener);
		locBtn.setOnClickListener(onClickListener);
		searchBtn.setOnClickListener(onClickListener);
		logoBtn.setOnClickListener(onClickListener);
		titleNewCar.setOnClickListener(onClickListener);
		city.setOnClickListener(onClickListener);
	}

	public void showUserButton(boolean bShow) {
		userBtn.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	public void showTitleNewCar(boolean bShow) {
		// The logo and the new-car title swap places, so exactly one of them is visible.
		logoBtn.setVisibility(!bShow ? View.VISIBLE : View.GONE);
		titleNewCar.setVisibility(!bShow ? View.GONE : View.VISIBLE);
	}

	public void showCityLocation(boolean bShow) {

		// The location button and the city label are shown or hidden together.
		locBtn.setVisibility(bShow ? View.VISIBLE : View.GONE);
		city.setVisibility(!bShow ? View.GONE : View.VISIBLE);

	}
	
	/**
	 * Returns the label's displayed text rather than a separately stored value.
	 */
	public String getCity(){
		return city.getText().toString();
	}

	public void setCity(String city) {
		this.city.setText(city);
	}

}
