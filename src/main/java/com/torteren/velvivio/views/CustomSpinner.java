/*
 * Shows a TextView that, when clicked, opens a SpinnerDialog listing the items of the set adapter.
 * When an item is picked, the text shown becomes the value the adapter returns for that position,
 * and the finish listener gets the position. No dialog opens until an adapter is set. The dialog
 * uses the noTitleDialog style when no theme is given, and it gets the title only when one is set.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.adapter.SpinnerBaseAdapter;
import com.torteren.velvivio.views.dialog.SpinnerDialog;

public class CustomSpinner extends TextView {

	private SpinnerDialog mSpinnerDialog;
	private int mDialogTheme = 0;
	private SpinnerBaseAdapter mAdapter;
	private Context mContext;
	private String mDialogTitel;
	private spinnerFinishListener mListenr;
	
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Every click creates and shows a new dialog, so adapter, theme and title changes take
		// effect on the next click.
		setOnClickListener(clickListener);
		// Keeps the selected value on one line.
		setSingleLine();
		setMaxLines(1);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A theme of 0 stands for "not set", and the first click replaces it with
			// noTitleDialog.
			if (mDialogTheme == 0) {
				mDialogTheme = R.style.noTitleDialog;
			}
			if (mAdapter != null) {
				if (TextUtils.isEmpty(mDialogTitel)) {
					mSpinnerDialog = new SpinnerDialog(mContext, mDialogTheme,
							mAdapter, new SpinnerDialog.SelectListenr() {
								@Override
								public void selectItem(int position) {
									// The adapter's selectItem result is used as the text shown
									// for that choice.
									setText(mAdapter.selectItem(position));
									if (mListenr != null) {
										mListenr.spinnerFinish(position);
									}
								}
							});
				}else {
					mSpinnerDialog = new SpinnerDialog(mContext, mDialogTitel, mDialogTheme,
							mAdapter, new SpinnerDialog.SelectListenr() {
								@Override
								public void selectItem(int position) {
									setText(mAdapter.selectItem(position));
									if (mListenr != null) {
										mListenr.spinnerFinish(position);
									}
								}
							});
				}
				mSpinnerDialog.show();
			}
		}
	};

	public void setAdapter(SpinnerBaseAdapter adapter) {
		this.mAdapter = adapter;
	}
	
	public void setSpinnerFinishListener(spinnerFinishListener listenr) {
		this.mListenr = listenr;
	}

	public void SetDialogTheme(int theme) {
		this.mDialogTheme = theme;
	}

	public void SetDialogTitel(String titel) {
		this.mDialogTitel = titel;
	}

	public interface spinnerFinishListener {
		public void spinnerFinish(int position);
	}
}
