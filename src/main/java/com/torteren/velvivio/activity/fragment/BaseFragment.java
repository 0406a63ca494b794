/*
 * Fragment base that looks views up in a layout stored with setLayout instead of the fragment's
 * own view. setLayout must come first, since mLayout starts null. getBaseActivity casts the host
 * activity to BaseActivity.
 */
package com.torteren.velvivio.activity.fragment;

import android.app.Fragment;
import android.view.View;

import com.torteren.velvivio.activity.BaseActivity;

/**
 * 自定义Fragment基类，封装公用的方法
 * 
 */
public class BaseFragment extends Fragment {

	protected View mLayout;

	/**
	 * 设置整个布局
	 */
	public void setLayout(View layout) {
		mLayout = layout;
	}

	/**
	 * 获取布局View
	 */
	public View getLayout() {
		return mLayout;
	}

	/**
	 * 查找View
	 * 
	 * @param id
	 *            控件的id
	 */
	public View findViewById(int id) {
		return mLayout.findViewById(id);
	}

	/**
	 * 简化findViewById操作
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		// The cast is unchecked; a wrong target type fails with ClassCastException where the
		// result is assigned.
		return (T) findViewById(id);
	}
	
	public BaseActivity getBaseActivity(){
		return (BaseActivity) getActivity();
	}
	

}
