/*
 * Adapts a list of strings for an Android spinner, inflating one item_select_spinner row per item
 * and setting its text to the string at that position. getView reuses recycled rows through a
 * ViewHolderItem kept as the row's tag, so each row's views are looked up only once.
 */
package com.torteren.velvivio.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

import java.util.List;

public class SpinnerAdapter extends SpinnerBaseAdapter {

	private Activity mActivity;
	private ViewHolderItem mViewItem;
	private List<String> mItemList;

	/**
	 * The list stays null here, so getCount reports 0 and getItem returns null.
	 */
	public SpinnerAdapter(Activity activity) {
		this.mActivity = activity;
	}


	public SpinnerAdapter(Activity activity , List<String> strList){
		this.mActivity = activity;
		this.mItemList = strList;
	}

	@Override
	public String selectItem(int postion){
		return mItemList.get(postion);
	}

	@Override
	public int getCount() {
		return (mItemList == null) ? 0 : mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mItemList == null) ? null : mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A null convertView means there is no recycled row, so one is inflated and its views are
		 // cached in the tag. Otherwise the cached holder is reused and its text view is
		 // overwritten for this position.
		 if(convertView == null){
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_select_spinner, null);
			
			mViewItem = new ViewHolderItem();
			mViewItem.mViewText = (TextView) convertView.findViewById(R.id.item_select_spinner_text);
			mViewItem.mViewLayout = (LinearLayout) convertView.findViewById(R.id.item_select_loacation_layout);
				
			convertView.setTag(mViewItem);
		}else{
			mViewItem = (ViewHolderItem) convertView.getTag();
		}
		 
		 String text = (String) getItem(position);
		 mViewItem.mViewText.setText(text);
		 
		return convertView;
	}

	 class ViewHolder {
		int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	class ViewHolderItem extends ViewHolder {
		TextView mViewText;
		LinearLayout mViewLayout;
	}

}
