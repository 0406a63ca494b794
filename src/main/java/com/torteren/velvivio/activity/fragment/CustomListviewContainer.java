/*
 * Wraps a pull-to-refresh flat list in a frame that inflates a layout (overridable through the
 * containerLayout attribute), scales a refresh indicator as the user drags, and shows a no-content
 * or a reload image over it. Drag, refresh and load-more events come from the list's
 * CustomListener, set in initEvent. The running operation is tracked in the CURRENT_STATE bit
 * field and passed on to the registered CustomListViewContainerListener. Every operation must be
 * closed by getListFinish, which clears the bit, chooses the overlay from the adapter's item count
 * and tells the list to finish.
 */
package com.torteren.velvivio.activity.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.views.CustomListView;

public class CustomListviewContainer extends FrameLayout{

	CustomListView listView;

	RelativeLayout refreshAnimContainer;
	ImageView refreshAnimIcon;

	ImageView reloadContainer;
	ImageView noContentContainer;
	
	BaseAdapter adapter;
	
	CustomListViewContainerListener loadingListener;
	
	public static final int STATE_LIST_REFRESHING = 0x0001;
	public static final int STATE_LIST_LOADINGMORE = 0x0010;
	/**
	 * Holds the two operation flags as distinct bits (1 and 16); zero means idle.
	 */
	protected int CURRENT_STATE = 0x0000;

	public CustomListviewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomListviewContainer);
		// Uses the default container layout when no layout attribute is given, and recycles the
		// typed array as soon as it has been read.
		int layoutId = a.getResourceId(R.styleable.CustomListviewContainer_containerLayout, R.layout.combine_custom_listview_container);
		a.recycle();
		
		// The views must be attached to this frame before initView looks them up by id.
		LayoutInflater.from(context).inflate(layoutId, this, true);
		
		initView();
		initEvent();
	}

	private void initView(){
		refreshAnimContainer = (RelativeLayout) findViewById(R.id.combine_custom_listview_refresh_anim);
		refreshAnimIcon = (ImageView) findViewById(R.id.combine_custom_listview_refresh_icon);
		listView = (CustomListView) findViewById(R.id.item_custom_listview);
		reloadContainer = (ImageView) findViewById(R.id.combine_custom_listview_reload);
		noContentContainer = (ImageView) findViewById(R.id.combine_custom_listview_nocontent);
	}
	
	/**
	 * Both overlay images use this listener: it hides them and starts the list's manual refresh.
	 */
	private OnClickListener reloadListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			noContentContainer.setVisibility(View.GONE);
			reloadContainer.setVisibility(View.GONE);
			listView.manulyRefreshing();
		}
		
	};
	
	private void initEvent(){	
		reloadContainer.setOnClickListener(reloadListener);
		noContentContainer.setOnClickListener(reloadListener);
		
		listView.setCustomListener(new CustomListView.CustomListener() {
			
			// Collapsed scale of the indicator; it is kept above zero.
			float defaultScale = 0.01f;
			AnimationDrawable loadingAnim;
			
			@Override
			public void onRefreshing(CustomListView listview){
				if(!hasState(STATE_LIST_REFRESHING) && loadingListener != null){
					startRefreshAnim();
					// Marking the refresh before calling caseRefresh lets a listener that finishes
					// at once through getListFinish find the flag set.
					setState(STATE_LIST_REFRESHING);
					// Refreshing resets the list's more-data flag, so paging can resume after a
					// previous end of data.
					listview.setHasMoreData(true);
					loadingListener.caseRefresh(listView);
				}else{
					listview.completeRefreshing();
				}
			}

			private void startRefreshAnim() {
				refreshAnimContainer.setVisibility(View.VISIBLE);
				ObjectAnimator animX = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleX", 1f);
				ObjectAnimator animY = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleY", 1f);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animX,animY);
				// An indicator already at full scale is set with zero duration; a smaller one
				// grows to full size over 400 ms.
				if(refreshAnimContainer.getScaleX() != 1f){
					animSet.setDuration(400);
				}else{
					animSet.setDuration(0);
				}
				animSet.start();
				// Stored so onRefreshEnd can stop the same frame animation; a missing drawable is
				// skipped.
				loadingAnim = (AnimationDrawable) refreshAnimIcon.getDrawable();
				if(loadingAnim != null){
					loadingAnim.start();
				}
			}			
			
			@Override
			public void onRefreshEnd(CustomListView listview){
				if(loadingAnim != null){
					loadingAnim.stop();
				}
				ObjectAnimator animX = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleX", defaultScale);
				ObjectAnimator animY = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleY", defaultScale);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animX,animY);
				// Resets the indicator to defaultScale immediately once the refresh ends.
				animSet.setDuration(0).start();
				refreshAnimIcon.clearAnimation();
			}
			
			@Override
			public void onLoadingMore(CustomListView listview){
				// Refuses a second load-more, or one during a refresh, and releases the list's
				// pending load so it does not wait.
				if(hasState(STATE_LIST_LOADINGMORE) || hasState(STATE_LIST_REFRESHING)){
					listview.completeLoadingMore();
					return;
				}
				if(listview.hasMoreData() && loadingListener != null){
					setState(STATE_LIST_LOADINGMORE);
					loadingListener.caseLoadMore(listView);
				}else{
					listview.completeLoadingMore();
				}
			}
			
			@Override
			public void onLoadingMoreEnd(CustomListView listview){
				
			}
			
			@Override
			public void onDrag(float factor) {
				// Linear scale from drag progress: factor 0.25 gives 0.01 + 0.99 * 0.25 = 0.2575.
				float to =  defaultScale + (1f - defaultScale) * factor;
				ObjectAnimator animX = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleX", to);
				ObjectAnimator animY = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleY", to);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animX,animY);
				animSet.setDuration(0).start();
			}
			
			@Override
			public void onResolve(float f, int duration) {
				// For f = 0.8 the indicator animates from 0.802 down to 0.01; for f = 1.2 it
				// animates from its current scale up to 1 over duration.
				float from = f <= 1f ? (defaultScale + (1f - defaultScale) * f) : refreshAnimContainer.getScaleX();
				float to = f <= 1f ? defaultScale : 1f;
				ObjectAnimator animX = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleX", from, to);
				ObjectAnimator animY = ObjectAnimator.ofFloat(refreshAnimContainer, "scaleY", from, to);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animX,animY);
				animSet.setDuration(duration).start();
			}
		});
	}
	
	public void setStateHasContent(){
		noContentContainer.setVisibility(View.GONE);
		reloadContainer.setVisibility(View.GONE);
	}
	
	public void setStateNoContent(){
		noContentContainer.setVisibility(View.VISIBLE);
		reloadContainer.setVisibility(View.GONE);
	}
	
	public void setStateLoadFailed(){
		noContentContainer.setVisibility(View.GONE);
		reloadContainer.setVisibility(View.VISIBLE);
	}
	
	protected boolean hasState(int state) {
		// A flag counts as set when its bit survives the AND, e.g. 0x0001 & 0x0011 = 0x0001.
		return (CURRENT_STATE & state) > 0;
	}

	protected void setState(int state) {
		CURRENT_STATE |= state;
	}

	protected void toggleState(int state) {
		CURRENT_STATE ^= state;

	}

	protected void clearState(int state) {
		// Removes just the given bits and leaves any other running flag set.
		CURRENT_STATE &= ~state;
	}

	public CustomListView getListView() {
		return listView;
	}

	public void setListView(CustomListView listView) {
		this.listView = listView;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public CustomListViewContainerListener getLoadingListener() {
		return loadingListener;
	}

	public void setLoadingListener(CustomListViewContainerListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	/** 对外提供 是否可以加载更多数据标识 */
	public void setHasMoreData(boolean hasMoreData){
		listView.setHasMoreData(hasMoreData);
	}
	
	/** manuly listview refreshing */
	public void manulyRefreshing(){
		// Needs setAdapter to have been called first; an empty adapter skips the scroll to the
		// top.
		if(adapter.getCount() != 0){
			listView.setSelection(0);
		}
		listView.manulyRefreshing();
	}

	/** refreshing finish processing work, finish refresh anim, update view. */
	public void getListFinish(){
		getListFinish(null);
	}
	
	/**
	 * A non-null listener means the load succeeded and is called back with the list; null means it
	 * failed. After a refresh, failure shows the reload image, and success shows the no-content
	 * image when the adapter holds zero items. After a load-more, only the callback and the list's
	 * completion run. With no flag set, the call does nothing.
	 */
	public void getListFinish(CustomListViewContainerListener listener){
		if(hasState(STATE_LIST_REFRESHING)){
			clearState(STATE_LIST_REFRESHING);
			if(listener != null){
				listener.caseRefresh(listView);
				if(adapter.getCount() == 0){
					setStateNoContent();
				}else{
					setStateHasContent();
				}
			}else{
				setStateLoadFailed();
			}
			listView.completeRefreshing();
		}else if(hasState(STATE_LIST_LOADINGMORE)){
			clearState(STATE_LIST_LOADINGMORE);
			if(listener != null){
				listener.caseLoadMore(listView);
			}
			listView.completeLoadingMore();
		}
	}
	
	public interface CustomListViewContainerListener{
		public void caseRefresh(CustomListView listview);
		public void caseLoadMore(CustomListView listview);
	}
	
}
