/*
 * Moves and shrinks this layout to the right to reveal what lies behind it, either by following a
 * horizontal drag or by animating to one of two rest positions. An outer view feeds each touch
 * event to shouldDispatch. That method tracks velocity and decides whether the gesture is a
 * horizontal swipe. It drags the layout with zero-length animations through transform, and on
 * release it snaps the layout right or back with transformRight or transformLeft. These paths
 * share the current state and currentTransX, which always holds the target of the last animation
 * rather than the on-screen value. While the layout is not at rest, onInterceptTouchEvent keeps
 * touches from its children, and a click in the right state brings it back.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.torteren.velvivio.config.GlobalConfig;

/**
 * 
 * 这个布类主要应用在主页外面最底层实现甩放效果，不再这里说具体实现，直接说使用方法
 * 1.在xml中实例话本类,如：
 *           <com.torteren.velvivio.views.ScaleRightLayout
 *             android:id="@+id/left_container"
 *             android:layout_width="match_parent"
 *             android:layout_height="match_parent" >
 *
 *                包含界面布局（内容布局主要是实现每种条目的实现（如主页，找车界面等各个条目）
 * 
 *   </com.torteren.velvivio.views.ScaleRightLayout>
 * 2.调用本类方法shouldDispatch(ev)来做出最终的分发处理（在在xml中相应的根目录的dispatchTouchEvent(ev)方法中）
 *                
 */
public class ScaleRightLayout extends RelativeLayout{
    /**
     * 正常状态
     */
    public final static int STATE_NORMAL = 0;
    /**
     * 拖拽状态
     */
    public final static int STATE_DRAGGING = 1;
    /**
     * 动画状态
     */
    public final static int STATE_ANIMATING = 2;
    /**
     * 被甩到右边可以响应点击事件
     */
    public final static int STATE_RIGHT = 3;
    /** 最大水平位移占本视图宽度的比例 */
    public static float CONTAINER_TRANLATION_X_FACTOR = 0.7f;
    /**
     * Callbacks come from transform, transformRight and transformLeft, and from the first accepted
     * move of a drag. onTransform receives currentTransX divided by getMaxTransX as it was before
     * the new move starts.
     */
    public interface TransfromListener{
        /**
         * 开始拖拽
         */
        public void onBeginDragging();
        /**
         * 拖拽恢复原装
         */
        public void onReturnNormal();
        /**
         * 拖拽距离
         * @param offset 0-1 1:拖拽到右边位置,0：恢复原装
         */
        public void onTransform(float offset);
        /**
         * 拖拽到右边位置
         */
        public void onTransformRight();
    }
    /**
     * Starts at 0, which is STATE_NORMAL. While a drag or animation is under way it reads
     * STATE_ANIMATING because transform sets it, and transformRight and transformLeft overwrite it
     * with their rest state right after starting the animation.
     */
    int currentState;
    boolean isVisiableInWindow = true;
    /**
     * Set once a move has actually shifted the layout in this gesture. It makes shouldDispatch
     * return false, and on release it turns the event into a cancel for children and triggers the
     * snap.
     */
    private boolean isOuterDispatchIntercept = false;
    int defaultDuration = 250;//动画时间
    int minDuration = 180;//动画时间
    /**
     * Moves of 0.1 pixel or less along x are treated as jitter and ignored.
     */
    float minMoveDeltaX = 0.1f;
    float currentTransX = 0.0f;
    /**
     * Minimum horizontal speed, in pixels per second, that isHorizonScroll accepts.
     */
    float toRightVx = 2500;//认为用户甩到右边只速度
    TransfromListener transfromListener;
    /**
     * 最近一次触摸的位置(x轴)
     */
    float lastX = 0;
    float lastY = 0;
    private VelocityTracker mVelocityTracker;
    
    /**
     * The click listener acts only in STATE_RIGHT. Since onInterceptTouchEvent then takes every
     * touch, a tap anywhere on the shifted layout lands here and slides it back.
     */
    public ScaleRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				if (getCurrentState() == STATE_RIGHT) {
					transformLeft();
				}
			}
		});
    }
    /**
     * 这个是本类核心方法，必须得在相应的根视图中执行这个并在主界面dispatchTouchEvent(ev)方法中执行此方法
     * 如果本类已处理该事件，则不传递到子界面处理
     * @param event
     * @return 返回true时传递到子界面，返回false时不传递
     */
    public boolean shouldDispatch(MotionEvent event) {
        // Obtained lazily on the first event and recycled on ACTION_UP or ACTION_CANCEL.
        if(mVelocityTracker==null){
        	mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            //记录手指位置
            lastX = event.getX();
            lastY = event.getY();
            isOuterDispatchIntercept = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float x = event.getX();
            // lastX is updated before the jitter check, so tiny moves still advance the reference
            // point and dx is always relative to the previous event.
            float dx = x - lastX;
            lastX = x;
           //认为的无效移动
           if (Math.abs(dx) <= minMoveDeltaX) {
               break;
           }
           // Velocity comes from the tracker fed with this gesture's events, so a slow start can
           // still count as horizontal once the finger speeds up.
           boolean isHorizon = isHorizonScroll(mVelocityTracker);
            //设置为拖拽状态,如果滑动比较迅速可以认为是水平滑动就允许滑动
           if (getCurrentState() == STATE_NORMAL) {
               if (isHorizon) {
            	   if (transfromListener!=null) {
            		   transfromListener.onBeginDragging();
				  }
               } else {
                   break;
               }
           } else if (getCurrentState() == STATE_RIGHT) {
        	   // From the right position, only a leftward horizontal swipe may start dragging
        	   // back.
        	   if (dx > 0||!isHorizon) {
                   //当用户继续向右滑动页面或认为不是水平滑动不做处理
        		   break;
               }
           }
            float targetTransx = currentTransX + dx;
            // Scale falls linearly from 1 at x 0 to MAIN_CONTAINER_SCALE_SIZE at getMaxTransX.
            // With width 1000 the max is 700, and a target of 350 gives 1 - 0.5 × (1 - size),
            // which would be 0.9 for a size of 0.8.
            float targetScale = 1- (targetTransx/getMaxTransX()*(1-GlobalConfig.MAIN_CONTAINER_SCALE_SIZE) ); 
            //把位移限制在最小和最大位移之间
            if (targetTransx > getMaxTransX()) {
                if (getCurrentState() == STATE_RIGHT) {
                	// 当前已经是最右边,不处理
                	break;
                }
                targetTransx = getMaxTransX();
                targetScale = GlobalConfig.MAIN_CONTAINER_SCALE_SIZE;
            }
            // Below 0 the position is clamped. The scale computed above then exceeds 1, and
            // transform caps it at 1.
            if (targetTransx < getMinTransX()) {
                if (getCurrentState() == STATE_NORMAL) {
                    break;
                }
                targetTransx = getMinTransX();
            }
            // transform sets STATE_ANIMATING right after this, so during a drag the state reads
            // ANIMATING. The ACTION_UP/ACTION_CANCEL branch accepts both states.
            setCurrentState(ScaleRightLayout.STATE_DRAGGING);
            // A duration of 0 makes the layout jump to the finger position instead of easing.
            transform(targetTransx,targetScale, 0);
            isOuterDispatchIntercept = true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The tracker is released at the end of each gesture, and the next event obtains a new
            // one.
            mVelocityTracker.recycle();
            mVelocityTracker = null; 
            if (isOuterDispatchIntercept) {
                // The method returns true once the flag is cleared below, so children receive this
                // event as a cancel and abort any press they started.
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (getCurrentState() == STATE_DRAGGING || getCurrentState() == STATE_ANIMATING) {
                    //如果大于最大位移的一半就认为要打开
                    if(currentTransX > ( getMaxTransX())/2){ 
                       transformRight();
                    } else {
                       transformLeft();
                    }
                }
                
                isOuterDispatchIntercept = false;
            }
            break;
        }
        // True tells the caller to pass the event on to children; false means this layout consumed
        // it as a drag.
        return !isOuterDispatchIntercept;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Outside STATE_NORMAL children get no touches, so a shifted or moving layout responds
        // only through the click listener set in the constructor.
        if (getCurrentState() != STATE_NORMAL) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * 返回当前状态 STATE_NORMAL 恢复原样</br>
     * STATE_DRAGGING 拖动中</br>
     * STATE_ANIMATING 动画中</br>
     * STATE_RIGHT 菜单页展示</br>
     * @return
     */
    public int getCurrentState() {
        return currentState;
    }
    /**
     * 设置当前状态
     * @param state STATE_NORMAL 恢复原样</br>
     * STATE_DRAGGING 拖动中</br>
     * STATE_ANIMATING 动画中</br>
     * STATE_RIGHT 菜单页展示</br>
     */
    public void setCurrentState(int state) {
        currentState = state;
    }
    /**
     * 甩到右边
     */
    public void transformRight() {
    	// The listener hears of the move before the animation starts. The state is set after
    	// transform so that it ends as STATE_RIGHT rather than the STATE_ANIMATING that transform
    	// leaves.
    	if (transfromListener!=null) {
    		transfromListener.onTransformRight();
		}
        transform(getMaxTransX(), GlobalConfig.MAIN_CONTAINER_SCALE_SIZE, minDuration);
        setCurrentState(STATE_RIGHT);
    }
    /**
     * 甩到左边（正常状态）
     */
    public void transformLeft() {
    	// Same order as transformRight, ending in STATE_NORMAL at x 0 with scale 1.
    	if (transfromListener!=null) {
    		transfromListener.onReturnNormal();
		}
        transform(getMinTransX(), 1, minDuration);
        setCurrentState(STATE_NORMAL);
    }

    /**
     * 移动到指定位置
     * @param distance
     * @param scale
     */
    private void transform(float distance,float scale) {
        transform(distance,scale, defaultDuration);
    }

    /**
     * 移动到指定位置
     * @param distance
     * @param scale
     * @param duration
     */
    private void transform(float distance, float scale,int duration) {
        if (getMinTransX() > currentTransX+distance) {
            distance = getMinTransX()-currentTransX;
        }
        // Scale is capped at 1 so the layout never grows beyond its natural size.
        if (scale>1) {
			scale = 1;
		}
        setCurrentState(ScaleRightLayout.STATE_ANIMATING);
        if (transfromListener!=null) {
        	transfromListener.onTransform(currentTransX/getMaxTransX());
		}
        // The x animation starts from the stored target of the previous call, while the scale
        // animators start from the view's current scale. All three run together with the same
        // easing and duration.
        ObjectAnimator oax = ObjectAnimator.ofFloat(this, "translationX", currentTransX,  distance);
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(this, "scaleX",  scale);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(this, "scaleY",  scale);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(oax);
        animatorSet.play(oax).with(oaScaleX);
        animatorSet.play(oax).with(oaScaleY);

        animatorSet.setInterpolator(new DecelerateInterpolator(2.f));
        animatorSet.setDuration(duration);
        clearAnimation();
        animatorSet.start();
        // Stored at once, before the animation finishes, so the next drag adds its delta to the
        // target rather than to the on-screen position.
        currentTransX = distance;
    }
    
    public float getMaxTransX() {
        // Depends on the measured width, so it is 0 until the layout has been laid out.
        return getWidth()*CONTAINER_TRANLATION_X_FACTOR;
    }
    private float getMinTransX() {
        return 0;
    }
    /**
     * 判断是否是水平移动
     * @param vt
     * @return
     */
    private boolean isHorizonScroll(VelocityTracker vt) {
        boolean result = false;
        // Units of 1000 give velocities in pixels per second.
        vt.computeCurrentVelocity(1000);
        if (Math.abs(vt.getXVelocity()) < toRightVx) {
            result = false;
        } else {
            float x = Math.abs(vt.getXVelocity());
            float y = Math.abs(vt.getYVelocity());
            // Needs an x speed above 1.5 times the y speed. A purely horizontal move with y speed
            // 0 gives infinity in float division and passes.
            if ((x/y) > (1.5)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
    public boolean isVisiableInWindow() {
        return isVisiableInWindow;
    }
    public void setVisiableInWindow(boolean isVisiableInWindow) {
        this.isVisiableInWindow = isVisiableInWindow;
    }

	public void setTransfromListener(TransfromListener transfromListener) {
		this.transfromListener = transfromListener;
	}
}
