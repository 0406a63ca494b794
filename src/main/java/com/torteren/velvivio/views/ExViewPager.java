/*
 * Implements a horizontally swipeable pager that cycles three fixed containers, linked as a ring,
 * instead of creating one view per page. dispatchTouchEvent feeds finger motion to onTransfer,
 * which moves the centre container and one neighbour with the finger and reports progress to the
 * adapter. On lift, onRelease either springs back or animates a page switch; when a switch ends,
 * the ring rotates and the adapter refills the recycled container. The adapter owns the current
 * position and the content. Touches are handled only while idle or dragging, so input during the
 * settle animation is dropped.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.torteren.car.secondhand.R;

public class ExViewPager extends RelativeLayout {
    /**
     * Fixed child containers. Which one plays left, centre or right changes as pages switch, so
     * code should go through the nodes rather than these fields.
     */
    ViewGroup container1;
    ViewGroup container2;
    ViewGroup container3;

    /**
     * Current roles in the ring. After each completed switch, centerNode moves to a neighbour and
     * the other two are re-read from it.
     */
    CircleLinkedListNode leftNode;
    CircleLinkedListNode centerNode;
    CircleLinkedListNode rightNode;

    /**
     * Accumulated horizontal offset of the centre container in px. Positive means the left
     * neighbour is showing and negative means the right one is; it returns to 0 only when a
     * release animation ends.
     */
    float centerContainerTranslationX;

    /**
     * Bound to the thread that constructs the view, normally the main thread; used to defer
     * container filling and to retry refresh.
     */
    Handler handler = new Handler();

    /**
     * DRAGGING_TO_LEFT and SLIDING_TO_LEFT mean the left neighbour (lower position) is being
     * revealed or brought in, with the finger moving right; the _TO_RIGHT states mirror this. A
     * spring-back after a drag to left is SLIDING_TO_NORMAL_FROM_RIGHT, and FROM_LEFT follows a
     * drag to right.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DRAGGING_TO_LEFT = 1;
    public static final int STATE_DRAGGING_TO_RIGHT = 2;
    public static final int STATE_SLIDING_TO_LEFT = 3;
    public static final int STATE_SLIDING_TO_RIGHT = 4;
    public static final int STATE_SLIDING_TO_NORMAL_FROM_LEFT = 5;
    public static final int STATE_SLIDING_TO_NORMAL_FROM_RIGHT = 6;

    int currentState = STATE_NORMAL;

    float lastX;
    /**
     * Moves smaller than this many px are ignored and do not cancel child clicks.
     */
    private final float MOVE_MIN_LIMIT = 0.1f;
    /**
     * Fling threshold in px per second, used by wantoSwitchPage.
     */
    private int slideVelocityLimit = 2000;
    /**
     * Gain applied to finger travel, so a 10 px move shifts the pages 15 px; it also scales the
     * fling speed when a switch is timed.
     */
    private float MOVE_FACTOR = 1.5f;

    /**
     * Placeholder with zero pages, so no drag is possible until setAdapter supplies a real
     * adapter.
     */
    private ExViewPagerAdapter adapter = new InnerExViewPagerAdapter();

    /**
     * Obtained on the first tracked event and recycled on up or cancel; onRelease must read it
     * before it is recycled.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Set once the finger has moved, so the closing up event is turned into a cancel and children
     * do not see a click.
     */
    boolean hasCancelInnerClickEvent = false;

    private long downTime;
    private long upTime;


    public ExViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaches the inflated layout to this view, so the three containers exist before initView
        // looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_widget_exviewpager, this, true);

        initView();
    }

    private void initView() {
        container1 = (ViewGroup) findViewById(R.id.view_widget_viewpager_container1);
        container2 = (ViewGroup) findViewById(R.id.view_widget_viewpager_container2);
        container3 = (ViewGroup) findViewById(R.id.view_widget_viewpager_container3);

        leftNode = new CircleLinkedListNode(container1);
        centerNode = new CircleLinkedListNode(container2);
        rightNode = new CircleLinkedListNode(container3);
        // Only the centre starts visible; a side becomes visible when a drag toward it starts.
        leftNode.setVisibility(INVISIBLE);
        centerNode.setVisibility(VISIBLE);
        rightNode.setVisibility(INVISIBLE);

        // Wires the nodes into a ring so that roles can rotate after a switch without relinking:
        // beyond the left node is the right one, and vice versa.
        centerNode.setLeft(leftNode);
        centerNode.setRight(rightNode);
        leftNode.setRight(centerNode);
        leftNode.setLeft(rightNode);
        rightNode.setLeft(centerNode);
        rightNode.setRight(leftNode);
    }

    private void setState(int state) {
        currentState = state;
    }

    public int getState() {
        return currentState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handle = false;
        // While a release animation runs, the event is neither tracked nor passed to children, and
        // false is returned.
        if (getState() == STATE_NORMAL || getState() == STATE_DRAGGING_TO_LEFT || getState() == STATE_DRAGGING_TO_RIGHT) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastX = event.getX();
                    hasCancelInnerClickEvent = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getX();
                    // Delta from the previous event, not from the down point; lastX is updated
                    // even when the move is ignored.
                    float dis = currentX - lastX;
                    lastX = event.getX();
                    if (Math.abs(dis) < MOVE_MIN_LIMIT) {
                    } else {
                        hasCancelInnerClickEvent = true;
                        onTransfer(dis);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    upTime = System.currentTimeMillis();
                    // Runs before the tracker is recycled because the release logic reads fling
                    // velocity from it.
                    onRelease();
                    if (hasCancelInnerClickEvent) {
                        // Rewrites the up event as a cancel before children receive it, so a drag
                        // does not also fire a click inside a page.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        hasCancelInnerClickEvent = false;
                    }
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    break;
            }
            handle = true;
            // Children always receive the event, possibly rewritten, but the pager returns true
            // whatever they return.
            super.dispatchTouchEvent(event);
        }
        return handle;
    }


    private void onTransfer(float dis) {
        dis = dis * MOVE_FACTOR;

        // A step that would end on a side with no neighbour is dropped whole, so the offset stays
        // where it was instead of stopping at 0. For example, on the last page any step leaving
        // the offset negative is ignored.
        if (centerContainerTranslationX + dis < 0 && !adapter.canDragToRight()) {
            return;
        }
        if (centerContainerTranslationX + dis > 0 && !adapter.canDragToLeft()) {
            return;
        }

        centerContainerTranslationX += dis;
        // 拖向左边
        if (0 > centerContainerTranslationX || (0 == centerContainerTranslationX && dis < 0)) {
            // A negative offset means the right neighbour is showing; when the offset lands
            // exactly on 0, the sign of the step decides.
            setState(STATE_DRAGGING_TO_RIGHT);
        }
        // 拖向右边
        else if (0 < centerContainerTranslationX || (0 == centerContainerTranslationX && dis > 0)) {
            setState(STATE_DRAGGING_TO_LEFT);
        }

        // With duration 0 these values apply at once; the left side is kept one width left of the
        // centre and the right side one width right of it.
        ObjectAnimator centerAnimation = ObjectAnimator.ofFloat(centerNode.getContainer(), "translationX", centerContainerTranslationX);
        ObjectAnimator sideAnimation;
        if (getState() == STATE_DRAGGING_TO_LEFT) {
            sideAnimation = ObjectAnimator.ofFloat(leftNode.getContainer(), "translationX", centerContainerTranslationX - getWidth());
        } else {
            sideAnimation = ObjectAnimator.ofFloat(rightNode.getContainer(), "translationX", centerContainerTranslationX + getWidth());
        }

        AnimatorSet animation = new AnimatorSet();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only the side being revealed is shown, so reversing direction mid-drag hides the
                // other side.
                if (getState() == STATE_DRAGGING_TO_LEFT) {
                    rightNode.setVisibility(INVISIBLE);
                    leftNode.setVisibility(VISIBLE);
                } else {
                    rightNode.setVisibility(VISIBLE);
                    leftNode.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int state = getState();
                int centerPosition = adapter.getPosition();
                // With width 1000 and offset -250, the centre factor is 0.75 and the side is
                // position+1 with factor 0.25; the two factors always sum to 1.
                float centerFactor = 1 - Math.abs(centerContainerTranslationX) / getWidth();
                int sidePosition = state == STATE_DRAGGING_TO_LEFT ? centerPosition - 1 : centerPosition + 1;
                float sideFactor = 1 - centerFactor;
                adapter.onPageTransfer(state, centerPosition, centerFactor, sidePosition, sideFactor);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animation.playTogether(centerAnimation, sideAnimation);
        animation.setDuration(0);
        animation.start();
    }

    private void onRelease() {
        // The adapter hook runs on every release, even when no drag happened.
        if (adapter != null) {
            adapter.onRelease();
        }
        if (getState() == STATE_DRAGGING_TO_LEFT || getState() == STATE_DRAGGING_TO_RIGHT) {
            float dragx = Math.abs(centerContainerTranslationX);
            boolean nowIsDraggingLeft = getState() == STATE_DRAGGING_TO_LEFT ? true : false;
            // Switches when the drag covers at least half a width or a fast fling follows the drag
            // direction. With width 1000, an offset of 450 springs back unless flung.
            boolean springBack = !(dragx >= getWidth() / 2.0f || wantoSwitchPage());
            setState(springBack ? (nowIsDraggingLeft ? STATE_SLIDING_TO_NORMAL_FROM_RIGHT : STATE_SLIDING_TO_NORMAL_FROM_LEFT) : (nowIsDraggingLeft ? STATE_SLIDING_TO_LEFT : STATE_SLIDING_TO_RIGHT));

            ViewGroup container = nowIsDraggingLeft ? leftNode.getContainer() : rightNode.getContainer();
            // On a switch the centre leaves by a full width in the drag direction and the side
            // lands at 0; on spring-back the centre returns to 0 and the side goes back a width
            // out.
            float toX = springBack ? 0 : (nowIsDraggingLeft ? getWidth() : -getWidth());
            float containerToX = springBack ? (nowIsDraggingLeft ? -getWidth() : getWidth()) : 0;

            AnimatorSet set = new AnimatorSet();

            ObjectAnimator animationCenter = ObjectAnimator.ofFloat(centerNode.getContainer(), "translationX", toX);
            ObjectAnimator animationSide = ObjectAnimator.ofFloat(container, "translationX", containerToX);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared only here because the factor calculation below, done at release
                    // time, still needs the offset.
                    centerContainerTranslationX = 0;
                    if (getState() == STATE_SLIDING_TO_NORMAL_FROM_RIGHT || getState() == STATE_SLIDING_TO_NORMAL_FROM_LEFT) {
                    } else if (getState() == STATE_SLIDING_TO_LEFT) {
                        // Rotates the ring: the old left becomes centre, the old centre becomes
                        // right and keeps its page, and the old right container is refilled as the
                        // new left. For example, position 5 becomes 4 and the recycled container
                        // gets page 3.
                        centerNode = leftNode;
                        adapter.decPosition();
                        leftNode = centerNode.getLeft();
                        rightNode = centerNode.getRight();
                        refreshContainer(leftNode, adapter.getPosition() - 1);
                    } else {
                        // Mirror of the case above; the recycled old left container becomes the
                        // new right and gets position+1.
                        centerNode = rightNode;
                        adapter.incPosition();
                        leftNode = centerNode.getLeft();
                        rightNode = centerNode.getRight();
                        refreshContainer(rightNode, adapter.getPosition() + 1);
                    }
                    // Returning to NORMAL re-enables touch handling; onPageSelected receives the
                    // position after any change.
                    setState(STATE_NORMAL);
                    adapter.onPageSelected(adapter.getPosition());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            // Factors use the offset from before the animation, so any animator the adapter
            // returns can start from the current visual state.
            int centerPosition = adapter.getPosition();
            float centerViewFactor = 1 - Math.abs(centerContainerTranslationX) / getWidth();
            int sidePosition = nowIsDraggingLeft ? centerPosition - 1 : centerPosition + 1;
            float sideViewFactor = 1 - centerViewFactor;

            // Receives the new sliding state; a returned AnimatorSet runs with the same duration
            // as the page motion.
            AnimatorSet animator = adapter.onPageTransferRelease(getState(), centerPosition, centerViewFactor, sidePosition, sideViewFactor);
            if (animator != null) {
                set.playTogether(animationCenter, animationSide, animator);
            } else {
                set.playTogether(animationCenter, animationSide);
            }

            int duration = 200;
            // A fling always switches, so toX is a full width. Velocity here is px per 100 ms:
            // width 1080 at 300 px per 100 ms gives 100*1080/(1.5*300) = 240 ms.
            if (wantoSwitchPage()) {
                mVelocityTracker.computeCurrentVelocity(100);
                float xv = Math.abs(mVelocityTracker.getXVelocity());
                duration = (int) (100f * Math.abs(toX) / (MOVE_FACTOR * xv));
            }
            set.setDuration(duration);
            // An exception from start is printed and not rethrown.
            try {
                set.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when horizontal speed toward the revealed neighbour exceeds slideVelocityLimit in px per
     * second. Always false when no
     * tracker exists.
     */
    private boolean wantoSwitchPage() {
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            float xv = mVelocityTracker.getXVelocity();
            // The product is positive only when velocity and offset share a sign; offset 300 with
            // 2500 px/s switches, but -2500 px/s does not.
            if (Math.abs(xv) > slideVelocityLimit && xv * centerContainerTranslationX > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the adapter back to this pager but does not refill the containers; refresh must follow
     * to show its pages.
     */
    public void setAdapter(ExViewPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.bind(this);
    }

    public ExViewPagerAdapter getAdapter() {
        return adapter;
    }

    public void refresh() {
        // While a drag or animation is active, this retries every 200 ms through the handler, so
        // containers are never refilled mid-gesture.
        if (getState() != STATE_NORMAL) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 200);
            return;
        } else {
            int currentPosition = adapter.getPosition();
            refreshContainer(centerNode, currentPosition);
            // Sides are hidden and refilled for the neighbouring positions; they become visible
            // again when a drag toward them starts.
            leftNode.setVisibility(INVISIBLE);
            rightNode.setVisibility(INVISIBLE);
            refreshContainer(leftNode, currentPosition - 1);
            refreshContainer(rightNode, currentPosition + 1);
        }
    }

    public void refreshContainer(CircleLinkedListNode node, final int position) {
        // Out-of-range positions, such as -1 on the first page, leave the container's old content
        // in place.
        if (!adapter.canInitContainerView(position)) {
            return;
        }
        final ViewGroup container = node.getContainer();
        // Filling is posted, so it runs after the current call returns, in the order of posting.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.initContainerView(container, position);
            }
        });
    }

    /**
     * Returns the child that initContainerView placed first, or null if the container was never
     * filled.
     */
    public View getCenterConvertView() {
        return centerNode.getContainer().getChildAt(0);
    }

    public View getLeftConvertView() {
        return leftNode.getContainer().getChildAt(0);
    }

    public View getRightConvertView() {
        return rightNode.getContainer().getChildAt(0);
    }

    /**
     * Zero pages makes both drag checks false and every position out of range.
     */
    private class InnerExViewPagerAdapter extends ExViewPagerAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public View getView(ViewGroup container, View convertView, int position) {
            return convertView;
        }
    }

    /**
     * Pairs a container with its ring neighbours; the links never change, only which node the
     * pager treats as the centre.
     */
    class CircleLinkedListNode {
        private CircleLinkedListNode left;
        private CircleLinkedListNode right;
        private ViewGroup container;

        public CircleLinkedListNode(ViewGroup container) {
            this.container = container;
        }

        public void setVisibility(int visibility) {
            container.setVisibility(visibility);
        }

        public ViewGroup getContainer() {
            return container;
        }

        public void setContainer(ViewGroup container) {
            this.container = container;
        }

        public CircleLinkedListNode getLeft() {
            return left;
        }

        public void setLeft(CircleLinkedListNode left) {
            this.left = left;
        }

        public CircleLinkedListNode getRight() {
            return right;
        }

        public void setRight(CircleLinkedListNode right) {
            this.right = right;
        }

    }


}
