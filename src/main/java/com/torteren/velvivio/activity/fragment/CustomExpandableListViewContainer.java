/*
 * Wraps a pull-to-refresh expandable list in a frame that inflates a layout (overridable through
 * the containerLayout attribute), scales a refresh indicator while the user drags, and overlays
 * either a no-content or a reload image. The list reports drag, refresh and load-more events
 * through the CustomListener set in initEvent. The container records which operation is running in
 * the CURRENT_STATE bit field and forwards it to the registered
 * CustomExpandableListViewContainerListener. The caller ends each operation with getListFinish,
 * which clears the bit, picks the overlay and tells the list to finish.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.views.CustomExpandableListView;

public class CustomExpandableListViewContainer extends FrameLayout {

	CustomExpandableListView listView;

	RelativeLayout refreshAnimContainer;
	ImageView refreshAnimIcon;

	ImageView reloadContainer;
	ImageView noContentContainer;

	BaseExpandableListAdapter adapter;

	CustomExpandableListViewContainerListener loadingListener;

	public static final int STATE_LIST_REFRESHING = 0x0001;
	public static final int STATE_LIST_LOADINGMORE = 0x0010;
	/**
	 * Bit field of running operations; the two flags are separate bits (1 and 16), so both can be
	 * held at once, e.g. 0x0011.
	 */
	protected int CURRENT_STATE = 0x0000;

	public CustomExpandableListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomExpandableListViewContainer);
		// Falls back to the default container layout when the attribute is absent; the typed array
		// is recycled right after this single read.
		int layoutId = a.getResourceId(
				R.styleable.CustomExpandableListViewContainer_containerLayout,
				R.layout.combine_custom_expandable_listview_container);
		a.recycle();

		// Inflating into this frame must come before initView, because findViewById only finds
		// views already attached here.
		LayoutInflater.from(context).inflate(layoutId, this, true);

		initView();
		initEvent();
	}

	private void initView() {
		refreshAnimContainer = (RelativeLayout) findViewById(R.id.combine_custom_listview_refresh_anim);
		refreshAnimIcon = (ImageView) findViewById(R.id.combine_custom_listview_refresh_icon);
		listView = (CustomExpandableListView) findViewById(R.id.item_custom_listview);
		reloadContainer = (ImageView) findViewById(R.id.combine_custom_listview_reload);
		noContentContainer = (ImageView) findViewById(R.id.combine_custom_listview_nocontent);
	}

	/**
	 * Shared by both overlay images: a tap hides them and hands off to the list's own manual
	 * refresh.
	 */
	private OnClickListener reloadListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			noContentContainer.setVisibility(View.GONE);
			reloadContainer.setVisibility(View.GONE);
			listView.manulyRefreshing();
		}

	};

	private void initEvent() {
		reloadContainer.setOnClickListener(reloadListener);
		noContentContainer.setOnClickListener(reloadListener);
		listView
				.setCustomListener(new CustomExpandableListView.CustomListener() {

					// Smallest scale the indicator shrinks to, so it is nearly invisible but never
					// zero.
					float defaultScale = 0.01f;
					AnimationDrawable loadingAnim;

					@Override
					public void onRefreshing(CustomExpandableListView listview) {
						// A refresh starts only when none is running and a listener exists;
						// otherwise the list's pending refresh is ended at once.
						if (!hasState(STATE_LIST_REFRESHING)
								&& loadingListener != null) {
							startRefreshAnim();
							// The flag is set before caseRefresh so that a listener which calls
							// getListFinish synchronously finds a refresh to clear.
							setState(STATE_LIST_REFRESHING);
							// A new refresh reopens paging, so a list that had reported no more
							// data can load more again.
							listview.setHasMoreData(true);
							loadingListener.caseRefresh(listView);
						} else {
							listview.completeRefreshing();
						}
					}

					private void startRefreshAnim() {
						refreshAnimContainer.setVisibility(View.VISIBLE);
						ObjectAnimator animX = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleX", 1f);
						ObjectAnimator animY = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleY", 1f);
						AnimatorSet animSet = new AnimatorSet();
						animSet.playTogether(animX, animY);
						// If the indicator is already at full scale, it is set instantly;
						// otherwise it grows to full size over 400 ms.
						if (refreshAnimContainer.getScaleX() != 1f) {
							animSet.setDuration(400);
						} else {
							animSet.setDuration(0);
						}
						animSet.start();
						// The icon's drawable is cast to a frame animation and kept in this field
						// so that onRefreshEnd can stop it.
						loadingAnim = (AnimationDrawable) refreshAnimIcon
								.getDrawable();
						if (loadingAnim != null) {
							loadingAnim.start();
						}
					}

					@Override
					public void onRefreshEnd(CustomExpandableListView listview) {
						if (loadingAnim != null) {
							loadingAnim.stop();
						}
						ObjectAnimator animX = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleX", defaultScale);
						ObjectAnimator animY = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleY", defaultScale);
						AnimatorSet animSet = new AnimatorSet();
						animSet.playTogether(animX, animY);
						// Snaps the indicator back to defaultScale with no visible animation.
						animSet.setDuration(0).start();
						refreshAnimIcon.clearAnimation();
					}

					@Override
					public void onLoadingMore(CustomExpandableListView listview) {
						// A load-more that arrives while either operation runs is refused, and the
						// list's pending load is ended, so refresh and load-more never overlap.
						if (hasState(STATE_LIST_LOADINGMORE)
								|| hasState(STATE_LIST_REFRESHING)) {
							listview.completeLoadingMore();
							return;
						}
						if (listview.hasMoreData()
								&& loadingListener != null) {
							setState(STATE_LIST_LOADINGMORE);
							loadingListener.caseLoadMore(listView);
						} else {
							listview.completeLoadingMore();
						}
					}

					@Override
					public void onLoadingMoreEnd(
							CustomExpandableListView listview) {
					}

					@Override
					public void onDrag(float factor) {
						// Maps drag progress linearly onto the range defaultScale to 1: factor 0
						// gives 0.01, 0.5 gives 0.505, 1 gives 1.
						float to = defaultScale + (1f - defaultScale) * factor;
						ObjectAnimator animX = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleX", to);
						ObjectAnimator animY = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleY", to);
						AnimatorSet animSet = new AnimatorSet();
						animSet.playTogether(animX, animY);
						animSet.setDuration(0).start();
					}

					@Override
					public void onResolve(float f, int duration) {
						// Below the threshold (f <= 1) the indicator shrinks from its drag scale
						// back to defaultScale, e.g. f = 0.4 animates 0.406 to 0.01; past it, it
						// grows from its current scale to 1 over duration.
						float from = f <= 1f ? (defaultScale + (1f - defaultScale)
								* f) : refreshAnimContainer.getScaleX();
						float to = f <= 1f ? defaultScale : 1f;
						ObjectAnimator animX = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleX", from, to);
						ObjectAnimator animY = ObjectAnimator.ofFloat(
								refreshAnimContainer, "scaleY", from, to);
						AnimatorSet animSet = new AnimatorSet();
						animSet.playTogether(animX, animY);
						animSet.setDuration(duration).start();
					}
				});
	}

	public void setStateHasContent() {
		noContentContainer.setVisibility(View.GONE);
		reloadContainer.setVisibility(View.GONE);
	}

	public void setStateNoContent() {
		noContentContainer.setVisibility(View.VISIBLE);
		reloadContainer.setVisibility(View.GONE);
	}

	public void setStateLoadFailed() {
		noContentContainer.setVisibility(View.GONE);
		reloadContainer.setVisibility(View.VISIBLE);
	}

	protected boolean hasState(int state) {
		// Tests one flag: with CURRENT_STATE 0x0011, hasState(STATE_LIST_LOADINGMORE) gives 0x0010
		// & 0x0011 = 0x0010, which is positive.
		return (CURRENT_STATE & state) > 0;
	}

	protected void setState(int state) {
		CURRENT_STATE |= state;
	}

	protected void toggleState(int state) {
		CURRENT_STATE ^= state;
	}

	protected void clearState(int state) {
		// Clears only the given bits and leaves the other flag as it is.
		CURRENT_STATE &= ~state;
	}

	public CustomExpandableListView getListView() {
		return listView;
	}

	public void setListView(CustomExpandableListView listView) {
		this.listView = listView;
	}

	public void setAdapter(BaseExpandableListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public CustomExpandableListViewContainerListener getLoadingListener() {
		return loadingListener;
	}

	public void setLoadingListener(
			CustomExpandableListViewContainerListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	/** 对外提供 是否可以加载更多数据标识 */
	public void setHasMoreData(boolean hasMoreData) {
		listView.setHasMoreData(hasMoreData);
	}

	/** manuly listview refreshing */
	public void manulyRefreshing() {
		// Needs setAdapter to have been called first; scrolls to the top only when there are
		// groups, then starts the list's manual refresh.
		if (adapter.getGroupCount() != 0) {
			listView.setSelection(0);
		}
		listView.manulyRefreshing();
	}

	/** refreshing finish processing work, finish refresh anim, update view. */
	public void getListFinish() {
		getListFinish(null);
	}

	/**
	 * A non-null listener signals success and is called back with the list; null means the request
	 * failed. For a refresh, failure shows the reload image, and success shows the no-content
	 * image when the adapter has zero groups. For a load-more, only the listener callback and the
	 * list's completion run. When neither flag is set, nothing happens.
	 */
	public void getListFinish(CustomExpandableListViewContainerListener listener) {
		if (hasState(STATE_LIST_REFRESHING)) {
			clearState(STATE_LIST_REFRESHING);
			if (listener != null) {
				listener.caseRefresh(listView);
				if (adapter.getGroupCount() == 0) {
					setStateNoContent();
				} else {
					setStateHasContent();
				}
			} else {
				setStateLoadFailed();
			}
			listView.completeRefreshing();
		} else if (hasState(STATE_LIST_LOADINGMORE)) {
			clearState(STATE_LIST_LOADINGMORE);
			if (listener != null) {
				listener.caseLoadMore(listView);
			}
			listView.completeLoadingMore();
		}
	}

	public interface CustomExpandableListViewContainerListener {
		public void caseRefresh(CustomExpandableListView listview);

		public void caseLoadMore(CustomExpandableListView listview);
	}

}
