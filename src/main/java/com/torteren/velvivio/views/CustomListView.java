/*
 * Turns a ListView into a pull-to-refresh list that also loads more when scrolled to the end.
 * Dragging moves the whole list down through its translationY rather than resizing the header, and
 * the state field records whether the list is idle, being dragged, animating back, or refreshing.
 * Touch events are checked in dispatchTouchEvent before the list sees them, and a drag there moves
 * the list instead of scrolling it. Releasing animates to the refresh height or back to zero, and
 * callers end each phase with completeRefreshing or completeLoadingMore, which report back through
 * CustomListener.
 */
package com.torteren.velvivio.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.torteren.car.secondhand.R;

public class CustomListView extends ListView {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_RELEASE_RETURNING_NORMAL = 2;
	public static final int STATE_RELEASE_RETURNING_REFRESHING = 3;
	public static final int STATE_RELEASE_REFRESHING = 4;

	/**
	 * Current phase of the drag and refresh state machine, one of the STATE_ constants.
	 */
	int state = STATE_NORMAL;

	/**
	 * Pointer position from the previous event, so that each move computes its step from the last
	 * event and not from the touch-down point.
	 */
	float lastX;
	float lastY;
	/**
	 * True once a move in the current gesture became a header drag; it is cleared on ACTION_DOWN
	 * and after a release.
	 */
	boolean shouldInterceptDispatch = false;
	float minMoveY = 0.1f;
	int defaultDuration = 300;
	/**
	 * Offset the list is moved down by, in pixels, kept at zero or more.
	 */
	float currTranslationY = 0;

	LinearLayout listViewHeader;

	/**
	 * Listener from callers, stored apart because the list's own scroll listener is kept fixed to
	 * drive load-more.
	 */
	OnScrollListener onScrollListener;

	LinearLayout listViewFooter;

	RelativeLayout listViewFooterContainer;
	boolean headerVisible = true;
	boolean hasMoreData = true;
	boolean isLoadingMore;
	CustomListener customListener;
	int footerTextColor;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomListView);
		// Styleable indexes 0 and 1 give the header visibility and footer text color, with
		// defaults of shown and the black color resource.
		headerVisible = a.getBoolean(0, true);
		footerTextColor = a.getColor(1,
				getResources().getColor(R.color.black));
		a.recycle();

		// Needs headerVisible and footerTextColor, so it must come after the attributes are read.
		initHeaderFooter();

		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}

		// Forward scroll events to the user listener and trigger loading more at the end of the list
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}

				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Loads more when the last visible row is the last adapter row; for example first
				// 7 plus 3 visible with 10 total gives 10 == 10. The counts include the header and
				// footer views, and the > 2 check skips very short lists.
				if (lastInScreen > 2 && lastInScreen == totalItemCount
						&& hasMoreData && customListener != null
						&& !isLoadingMore) {
					// The flag is checked again under the lock so one end-of-list pass starts only
					// one load; completeLoadingMore clears it.
					synchronized (this) {
						if (!isLoadingMore) {
							isLoadingMore = true;
							listViewFooterContainer.setVisibility(VISIBLE);
							customListener.onLoadingMore(CustomListView.this);
						}
					}
				}
			}
		});
	}

	/**
	 * Overridden so callers can't replace the internal listener, which forwards each event to the
	 * one stored here.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	private void initHeaderFooter() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setState(STATE_NORMAL);

		if (headerVisible) {
			listViewHeader = (LinearLayout) inflater.inflate(
					R.layout.widget_custom_listview_header, null);
			addHeaderView(listViewHeader);
		}

		listViewFooter = (LinearLayout) inflater.inflate(
				R.layout.widget_custom_listview_footer, null);
		TextView footerTxt = (TextView) listViewFooter
				.findViewById(R.id.footer_loading);
		footerTxt.setTextColor(footerTextColor);
		listViewFooterContainer = (RelativeLayout) listViewFooter
				.findViewById(R.id.listview_footer_container);
		addFooterView(listViewFooter);
	}

	/**
	 * Follows one gesture and returns true while it is dragging the header, in which case
	 * dispatchTouchEvent keeps the event from the list.
	 */
	private boolean shouldInterceptDispatch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			shouldInterceptDispatch = false;
			break;
		case MotionEvent.ACTION_UP:
			// A release that ends a drag is turned into a cancel, so list rows don't take it as a
			// click, unless the list is already refreshing.
			if (getState() != STATE_NORMAL) {
				processHeaderRelease();
				if (getState() != STATE_RELEASE_REFRESHING) {
					e.setAction(MotionEvent.ACTION_CANCEL);
				}
				shouldInterceptDispatch = false;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float currentY = e.getY();
			float currentX = e.getX();
			float dy = currentY - lastY;
			float dx = currentX - lastX;
			lastY = currentY;
			lastX = currentX;

			// A move counts only if it passes the small threshold, no view animation is still
			// running, and canDrag allows it.
			if (Math.abs(dy) > minMoveY
					&& (getAnimation() == null || getAnimation().hasEnded())
					&& canDrag(dx, dy)) {
				processHeaderDragY(dy);
				shouldInterceptDispatch = true;
			}
			break;
		}
		default:
			break;
		}
		return shouldInterceptDispatch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e("test", "hacky custom listview error1");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("test", "hacky custom listview error2");
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super keeps a header drag from also scrolling or
		// pressing the list.
		return shouldInterceptDispatch(ev) ? false : super.dispatchTouchEvent(ev);
	}

	public int getDragRefreshHeight() {
		return getResources().getDimensionPixelSize(
				R.dimen.listview_header_bottom_height);
	}

	/**
	 * Allows a drag only for mostly vertical moves while the first row sits at the top. In the
	 * idle state only a downward pull starts one, and a drag already in progress or a refresh may
	 * continue either way.
	 */
	private boolean canDrag(float dx, float dy) {
		if (Math.abs(dx) > Math.abs(dy)) {
			return false;
		}

		int firstVisibleItem = getFirstVisiblePosition();
		View v = getChildAt(firstVisibleItem);

		// Only drag when the list is scrolled to the very top
		if (firstVisibleItem == 0 && v != null && v.getTop() == 0) {
			if ((state == STATE_NORMAL && dy > 0)
					|| state == STATE_DRAGGING
					|| (state == STATE_RELEASE_REFRESHING && currTranslationY >= 0)) {
				return true;
			}
		}
		return false;
	}

	private void processHeaderDragY(float dy) {

		setState(STATE_DRAGGING);

		// Moves a third of the finger's distance and clamps at zero; for example a 90 px pull from
		// 0 gives 30.
		float y = currTranslationY + dy / 3;

		if (y < 0) {
			y = 0;
		}

		currTranslationY = y;

		ObjectAnimator yTrans = ObjectAnimator.ofFloat(this, "translationY", y);
		yTrans.setDuration(0);
		yTrans.start();

		// 当刷新面板被拖拽到下拉高度及以下范围内
		if (currTranslationY <= getDragRefreshHeight()) {
			if (customListener != null) {
				// Reports progress toward the refresh threshold, from 0 up to 1; for example 30 px
				// over a 120 px height gives 0.25.
				final float factor = currTranslationY / getDragRefreshHeight();
				customListener.onDrag(factor);
			}
		}
	}

	/**
	 * Acts only on a drag with no view animation running. A list dragged past the refresh height
	 * settles at that height and then refreshes, and a shorter drag settles back at zero.
	 */
	private void processHeaderRelease() {
		if ((getAnimation() == null || getAnimation().hasEnded())
				&& getState() == STATE_DRAGGING) {
			if (currTranslationY == 0) {
				setState(STATE_NORMAL);
			} else {
				float toY;
				if (currTranslationY > getDragRefreshHeight()) {
					toY = getDragRefreshHeight();
					setState(STATE_RELEASE_RETURNING_REFRESHING);
				} else {
					toY = 0;
					setState(STATE_RELEASE_RETURNING_NORMAL);
				}
				resetHeaderPosition(toY);
			}
		}
	}

	private void resetHeaderPosition(float toY) {
		resetHeaderPosition(toY, defaultDuration);
	}

	/**
	 * Animates to toY and, once that ends, records the offset and moves to the next state. It
	 * starts a refresh if the list was returning to refresh, and otherwise goes back to idle.
	 */
	private void resetHeaderPosition(final float toY, int duration) {

		if (toY < 0) {
			return;
		}

		ObjectAnimator yTrans = ObjectAnimator
				.ofFloat(this, "translationY", toY);
		yTrans.setDuration(duration);
		yTrans.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onEnd();
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			private void onEnd() {
				currTranslationY = toY;

				if (getState() == STATE_RELEASE_RETURNING_REFRESHING) {
					setState(STATE_RELEASE_REFRESHING);
					// Sets the offset again without animation so the list rests exactly at the
					// refresh height.
					ObjectAnimator.ofFloat(CustomListView.this, "translationY",
							getDragRefreshHeight()).setDuration(0).start();
					
					if (customListener != null) {
						customListener.onRefreshing(CustomListView.this);
					}

				} else {
					setState(STATE_NORMAL);
					ObjectAnimator.ofFloat(CustomListView.this, "translationY",
							0).setDuration(0).start();
				}
			}
		});
		yTrans.start();
		
		// The factor comes from the offset before this animation has run, and the duration passed
		// is always defaultDuration, even when a different duration was given.
		if (customListener != null) {
			final float factor = currTranslationY / getDragRefreshHeight();
			customListener.onResolve(factor, defaultDuration);
		}

	}
	
	public boolean hasMoreData() {
		return hasMoreData;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}
	
   public CustomListener getCustomListener() {
		return customListener;
	}

	public void setCustomListener(CustomListener customListener) {
		this.customListener = customListener;
	}
	
	/**
	 * Starts a refresh from code by animating to the refresh height, which leads to onRefreshing
	 * once the animation ends.
	 */
	public void manulyRefreshing() {
		setState(STATE_RELEASE_RETURNING_REFRESHING);
		resetHeaderPosition(getDragRefreshHeight());
	}



	/**
	 * Moves the list back to zero; because the state is no longer returning-to-refresh, the
	 * animation's end sets it to idle. More data is assumed available again after a refresh.
	 */
	public void completeRefreshing() {
		resetHeaderPosition(0);
		hasMoreData = true;
		
		if (customListener != null) {
			customListener.onRefreshEnd(this);
		}
	}
	
	/**
	 * Clears the loading flag and hides the footer only when a listener is set, so without one no
	 * further load-more can start.
	 */
	public void completeLoadingMore() {
		if (customListener != null) {
			isLoadingMore = false;
			listViewFooterContainer.setVisibility(GONE);
			customListener.onLoadingMoreEnd(this);
		}
	}

	public interface CustomListener {
		void onDrag(float factor);

		void onLoadingMore(CustomListView listView);

		void onLoadingMoreEnd(CustomListView listView);

		void onRefreshEnd(CustomListView listView);

		void onRefreshing(CustomListView listView);

		void onResolve(float factor, int duration);
	}

}
