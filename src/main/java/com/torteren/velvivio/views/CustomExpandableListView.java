/*
 * Adds pull-to-refresh and load-more to an ExpandableListView by examining touches in
 * dispatchTouchEvent before the list sees them. A downward drag at the very top moves the whole
 * view by translationY and reports progress through onDrag. On release the view animates either to
 * the refresh height, and then onRefreshing is called, or back to 0. The owner ends a refresh with
 * completeRefreshing and a load with completeLoadingMore; until then, state and isLoadingMore
 * block a second start. The internal scroll listener occupies the list's own slot, so
 * setOnScrollListener only stores a listener that is called from there.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.torteren.car.secondhand.R;

/**
 * The ExpandableListView twin of CustomListView: pulling the top down past the refresh height
 * triggers a refresh, reaching the footer triggers loading more. The list is moved with
 * translationY; state follows CustomListView's STATE_ constants.
 */
public class CustomExpandableListView extends ExpandableListView {

    /**
     * Goes from NORMAL to DRAGGING, then to one of the two RELEASE_RETURNING states, and at the
     * animation end to RELEASE_REFRESHING or NORMAL.
     */
    int state = CustomListView.STATE_NORMAL;

    float lastX;
    float lastY;
    /**
     * Set by the first pull move that counts and kept until ACTION_UP or the next ACTION_DOWN, so
     * the rest of the gesture is withheld from the list.
     */
    boolean shouldInterceptDispatch = false;
    /**
     * Moves of 0.1 px or less vertically are ignored.
     */
    float minMoveY = 0.1f;
    int defaultDuration = 300;
    /**
     * The pull offset in pixels, never below 0; during a return animation it keeps the start
     * value, not the live position.
     */
    float currTranslationY = 0;

    OnScrollListener onScrollListener;
    View listViewFooterContainer;
    boolean hasMoreData = true;
    boolean isLoadingMore;
    CustomListener customListener;

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        addHeaderView(inflater.inflate(R.layout.widget_custom_listview_header, null));
        View footer = inflater.inflate(R.layout.widget_custom_listview_footer, null);
        listViewFooterContainer = footer.findViewById(R.id.listview_footer_container);
        addFooterView(footer);
        // No over-scroll effect is drawn at the ends; the pull moves the list instead.
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Registered through super because the override below only stores the caller's listener;
        // this inner listener forwards to it and then checks for load-more.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: with 20 items, header and footer included, firstVisibleItem 12 plus
                // visibleItemCount 8 gives 20, equal to totalItemCount, so loading starts. The
                // test lastInScreen > 2 keeps a list holding only the header and footer from
                // firing.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // The footer counts as an item, so this fires once it comes on screen, until
                // completeLoadingMore; not while a refresh is on its way (the group rows are
                // always on screen, so a load-more would race the first refresh).
                if (lastInScreen > 2 && lastInScreen == totalItemCount && hasMoreData
                        && customListener != null && !isLoadingMore && state == CustomListView.STATE_NORMAL) {
                    isLoadingMore = true;
                    listViewFooterContainer.setVisibility(VISIBLE);
                    customListener.onLoadingMore(CustomExpandableListView.this);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.onScrollListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception from the base intercept logic is logged and the event is treated as not
        // intercepted, so the touch still goes on to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("test", "hacky custom expandable listview error1");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("test", "hacky custom expandable listview error2");
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a pull is handled, the event does not reach the list, so the rows stay put.
        return shouldInterceptDispatch(ev) ? false : super.dispatchTouchEvent(ev);
    }

    /**
     * Returns whether this event is withheld from the list; the flag it returns carries over
     * between events of one gesture.
     */
    private boolean shouldInterceptDispatch(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                shouldInterceptDispatch = false;
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that left NORMAL is released; a plain tap ends in NORMAL and
                // passes through unchanged.
                if (state != CustomListView.STATE_NORMAL) {
                    processHeaderRelease();
                    // The end of a pull must not count as a tap on a row.
                    if (state != CustomListView.STATE_RELEASE_REFRESHING) {
                        e.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    // Cleared before returning, so this last event, as UP or as CANCEL, still
                    // reaches the list and ends its gesture there.
                    shouldInterceptDispatch = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastY;
                float dx = e.getX() - lastX;
                lastY = e.getY();
                lastX = e.getX();
                // Once one move counts, the flag stays set, so later moves that fail this test are
                // also withheld from the list.
                if (Math.abs(dy) > minMoveY && (getAnimation() == null || getAnimation().hasEnded()) && canDrag(dx, dy)) {
                    processHeaderDragY(dy);
                    shouldInterceptDispatch = true;
                }
                break;
        }
        return shouldInterceptDispatch;
    }

    public int getDragRefreshHeight() {
        // Both the refresh threshold and the height the list rests at while refreshing; it is read
        // from resources on each call.
        return getResources().getDimensionPixelSize(R.dimen.listview_header_bottom_height);
    }

    private boolean canDrag(float dx, float dy) {
        // A mostly sideways move never moves the pull.
        if (Math.abs(dx) > Math.abs(dy)) {
            return false;
        }
        // Child 0 is the first row on screen; getTop ignores translationY, so this check still
        // holds while the list is pulled down.
        View v = getChildAt(0);
        // Only at the very top: a pull starts downward from NORMAL and then goes either way.
        return getFirstVisiblePosition() == 0 && v != null && v.getTop() == 0
                && (state == CustomListView.STATE_NORMAL && dy > 0 || state == CustomListView.STATE_DRAGGING
                || state == CustomListView.STATE_RELEASE_REFRESHING && currTranslationY >= 0);
    }

    private void processHeaderDragY(float dy) {
        state = CustomListView.STATE_DRAGGING;
        // Finger movement is damped to a third; the offset never goes above the top.
        currTranslationY = Math.max(0, currTranslationY + dy / 3);
        // A duration of 0 applies the offset at once.
        ObjectAnimator.ofFloat(this, "translationY", currTranslationY).setDuration(0).start();
        // Example: with a 100 px refresh height, an offset of 45 reports 0.45; past 100 nothing
        // more is reported, so the factor stays within 0 to 1.
        if (currTranslationY <= getDragRefreshHeight() && customListener != null) {
            customListener.onDrag(currTranslationY / getDragRefreshHeight());
        }
    }

    private void processHeaderRelease() {
        // Only DRAGGING is resolved, so a release during a return animation or a running refresh
        // changes nothing.
        if ((getAnimation() == null || getAnimation().hasEnded()) && state == CustomListView.STATE_DRAGGING) {
            // A pull dragged back to exactly 0 needs no animation.
            if (currTranslationY == 0) {
                state = CustomListView.STATE_NORMAL;
            } else if (currTranslationY > getDragRefreshHeight()) {
                state = CustomListView.STATE_RELEASE_RETURNING_REFRESHING;
                resetHeaderPosition(getDragRefreshHeight());
            } else {
                state = CustomListView.STATE_RELEASE_RETURNING_NORMAL;
                resetHeaderPosition(0);
            }
        }
    }

    private void resetHeaderPosition(final float toY) {
        ObjectAnimator yTrans = ObjectAnimator.ofFloat(this, "translationY", toY);
        yTrans.setDuration(defaultDuration);
        yTrans.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // currTranslationY catches up with the view only here, when the animation ends.
                currTranslationY = toY;
                // Only the animation started for a refresh starts one; any other end, including
                // the return after completeRefreshing, leads to NORMAL.
                if (state == CustomListView.STATE_RELEASE_RETURNING_REFRESHING) {
                    state = CustomListView.STATE_RELEASE_REFRESHING;
                    if (customListener != null) {
                        customListener.onRefreshing(CustomExpandableListView.this);
                    }
                } else {
                    state = CustomListView.STATE_NORMAL;
                }
            }
        });
        yTrans.start();
        // Example: releasing at 150 px with a 100 px refresh height reports onResolve(1.5, 300).
        if (customListener != null) {
            // currTranslationY still holds the start offset here.
            customListener.onResolve(currTranslationY / getDragRefreshHeight(), defaultDuration);
        }
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setCustomListener(CustomListener customListener) {
        this.customListener = customListener;
    }

    /**
     * Starts a refresh from code: the list animates down to the refresh height and onRefreshing
     * follows when it arrives, as after a long enough pull.
     */
    public void manulyRefreshing() {
        state = CustomListView.STATE_RELEASE_RETURNING_REFRESHING;
        resetHeaderPosition(getDragRefreshHeight());
    }

    public void completeRefreshing() {
        // The state is RELEASE_REFRESHING here, not RELEASE_RETURNING_REFRESHING, so the end of
        // this animation sets NORMAL.
        resetHeaderPosition(0);
        // A refresh turns hasMoreData back on, so loading more is allowed again for the new data.
        hasMoreData = true;
        if (customListener != null) {
            customListener.onRefreshEnd(this);
        }
    }

    public void completeLoadingMore() {
        // isLoadingMore is reset and the footer hidden only when a listener is set, the same
        // condition under which loading starts.
        if (customListener != null) {
            isLoadingMore = false;
            listViewFooterContainer.setVisibility(GONE);
            customListener.onLoadingMoreEnd(this);
        }
    }

    /**
     * The factor in onDrag and onResolve is the offset divided by getDragRefreshHeight; onDrag's
     * factor stays within 0 to 1, but onResolve's can exceed 1.
     */
    public interface CustomListener {
        void onDrag(float factor);

        void onLoadingMore(CustomExpandableListView listView);

        void onLoadingMoreEnd(CustomExpandableListView listView);

        void onRefreshEnd(CustomExpandableListView listView);

        void onRefreshing(CustomExpandableListView listView);

        void onResolve(float factor, int duration);
    }
}
