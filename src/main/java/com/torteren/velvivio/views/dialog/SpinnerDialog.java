/*
 * A list picker that shows the caller's adapter in a ListView, passes the tapped position to
 * SelectListenr and then dismisses. It can be cancelled with back or by touching outside, and in
 * those cases no selection callback runs. A title is set only through the second constructor.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torteren.car.secondhand.R;

public class SpinnerDialog extends Dialog {

	private ListView mListView;
	private BaseAdapter mAdapter;
	/**
	 * This is null when the first constructor is used; setTitle then receives null.
	 */
	private String mTitel;
	private SelectListenr mSelectListenr;

	public interface SelectListenr  {
		void selectItem(int index);
	}
	
	
	public SpinnerDialog(Context context, int theme ,BaseAdapter adapter ,SelectListenr selectListenr) {
		super(context, theme);
		this.mAdapter = adapter;
		this.mSelectListenr = selectListenr;
	}
	
	public SpinnerDialog(Context context,String titel, int theme ,BaseAdapter adapter ,SelectListenr selectListenr) {
		super(context, theme);
		this.mAdapter = adapter;
		this.mSelectListenr = selectListenr;
		this.mTitel = titel ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_spinner_listview);
		this.setCancelable(true); 
		this.setCanceledOnTouchOutside(true);  
		setTitle(mTitel);
		mListView = (ListView)findViewById(R.id.custom_spinner_listview_list);
		// The adapter is used as given, so the caller can change its data and notify it while the
		// dialog is open.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the row's index in the adapter. The listener runs before
				// dismiss; a null listener throws here, and the dialog then stays open.
				mSelectListenr.selectItem(position);
				SpinnerDialog.this.dismiss();
			}
		});
	}
	
	
}
