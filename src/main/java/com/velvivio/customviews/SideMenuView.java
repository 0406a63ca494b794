/*
 * Wraps a caller-supplied menu view in a full-width popup. Inside it, a panel widthFactor tenths
 * of the screen wide sits against the left edge when direction is 2 and against the right edge
 * otherwise. The constructor builds the whole popup, and show anchors it below the target view.
 * Touches on the uncovered strip or a back-key press dismiss it through close.
 */
package com.velvivio.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velvivio.utils.DeviceInfo;

/**
 * 侧边栏菜单View
 * MenuView 为具体的菜单内容View
 * direction 默认左侧默认为2
 **/
public class SideMenuView{

	private PopupWindow mPopupWindow;
	private Context mContext;
	private View mTargetView;
	private View mMenuView;
	
	
	public SideMenuView(Context context,View targetView,View view,int height,int widthFactor,int direction){
		mTargetView = targetView;
		mContext = context;
		mMenuView = view;
		
		int screenWidth = DeviceInfo.getScreenWidth(mContext);
		// Integer division runs first. On a 1080 px screen, 1080/10 = 108, and factor 7 gives 756
		// px; any remainder below ten pixels is dropped.
		int w = screenWidth/10*widthFactor;
		View root = LayoutInflater.from(mContext).inflate(R.layout.view_side_menu, null);
		RelativeLayout menuRootLayout = (RelativeLayout) root.findViewById(R.id.view_side_menu_root);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,LayoutParams.MATCH_PARENT);
		if(direction==2)
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuRootLayout.setLayoutParams(params);
		menuRootLayout.addView(mMenuView);
		// The popup spans the full width so the strip beside the panel still reaches the root's
		// touch listener. Passing true makes it focusable, so key events are delivered to the
		// root.
		mPopupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, height, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.side_menu_anim_style);
		
		
		// Holds the same screen width as above and is only read by the right-side test.
		final int finalW = DeviceInfo.getScreenWidth(mContext);
		// 点击菜单以外的区域时关闭菜单
		root.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes and consumes touches outside the menu: for a right-side menu, x in the
				// leftmost (10-widthFactor) tenths, for example x < 324 on a 1080 px screen with
				// factor 7; for a left-side menu (direction 2), x at or beyond the menu width.
				if(direction==2 ? event.getX()>=w : event.getX()<finalW/10*(10-widthFactor)){
					close();
					return true;
				}
				
				return false;
			}
		});
		
		
		root.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a back-key press closes the menu, but returning true consumes every key
				// event that reaches the root, including the back key's release.
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK){
					close();
				}
				return true;
			}
		});
		
	}
	
	/**
	 * The offsets are pixels from the target view's bottom-left corner, where the popup is
	 * anchored.
	 */
	public void show(int offX,int offY){
		mPopupWindow.showAsDropDown(mTargetView, offX, offY);
	}
	
	public void close(){
		mPopupWindow.dismiss();
	}
	
	public boolean isMenuShowing(){
		
		return mPopupWindow.isShowing();
	}
	
}
