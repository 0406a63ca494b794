/*
 * Tracks the app's open activities in a stack, with the most recently pushed activity on top, so
 * callers can look them up, finish them or remove them by class, by name fragment or by position.
 * Activities are pushed when they are created and removed when they are destroyed. The stack is
 * only created on the first push, so every other method expects at least one push to have happened
 * first. Lookups by string match a fragment of the class's toString text, while lookups by Class
 * need the exact class.
 */
package com.torteren.velvivio.activity;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Stack;

/**
 * 管理activiy执行状态
 *
 */
public class ActivityStackManager {
    private Stack<Activity> activityStack;

	public int getCount(){
		return activityStack.size();
	}
	/// //----------- methods about activity -----------------///
	public void popActivity() {
		Activity activity = activityStack.lastElement();
	}
	/**
	 * 在activity的onDestroy时调用
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			// Only the stack entry is removed; the activity itself is not finished here.
			activityStack.remove(activity);
		}
	}

	public void popActivity(int index) {
		// Out-of-range indexes are ignored; the activity is finished before its entry is dropped.
		if(index >= 0 && index < activityStack.size()){
			activityStack.get(index).finish();
			activityStack.remove(index);
		}
	}

	public int getActivityIndex(String activity) {
		if(!TextUtils.isEmpty(activity)) {
			for(int i = 0; i < activityStack.size(); i++) {
				// Class.toString gives "class " plus the full name, so a fragment such as "Main"
				// matches com.a.MainActivity and any other class whose name contains "Main"; the
				// lowest matching index wins.
				if(activityStack.get(i).getClass().toString().indexOf(activity) >= 0){
					return i;
				}
			}
		}
		return -1;
	}
    public Activity getActivityFormStack(String activity){
        if(!TextUtils.isEmpty(activity)){
            for(int i=0;i<activityStack.size();i++){
                String className=activityStack.get(i).getClass().toString();
                if(activityStack.get(i).getClass().toString().indexOf(activity) >= 0){
                    return activityStack.get(i);
                }
            }
        }
        return null;
    }
    public Activity getActivityFormStack(Class activity){
        if(activity!=null) {
            for (int i = 0; i < activityStack.size(); i++) {
                if (activityStack.get(i).getClass().equals(activity)) {
                    return activityStack.get(i);
                }
            }
        }
        return null;
    }
	/**
	 * 当前activity（堆栈中最后一个压入的）
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}
	
	/**
	 * 判断当前activity是否为指定的activity
	 * @return 如果是返回ture，反之false
	 */
	public boolean currentActivity(Class activity){
		if(activity == null){
			return false;
		}
		if(activityStack.size() < 1){
			return false;
		}
		// The comparison uses equals on the Class, so an instance of a subclass does not count as
		// a match.
		return activityStack.get(activityStack.size()-1).getClass().equals(activity);
	}
	/**
	 * 判断上一个activity是否为指定的activity
	 * @return 如果是返回ture，反之false
	 */
	public boolean previousActivity(Class activity){
		if(activity == null){
			return false;
		}
		if(activityStack.size() < 2){
			return false;
		}
		
		return activityStack.get(activityStack.size()-2).getClass().equals(activity);
	}
	
	public boolean isOnlyActivity(Class activity){
		if(activity == null){
			return false;
		}
		return activityStack.size() == 1 && activityStack.get(0).getClass().equals(activity);
	}
	
	/**
	 * 将当前activity压入堆栈
	 */
	public void pushActivity(Activity activity){
		if(activityStack == null){
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
	

	
	public String getPreviousActivityName() {
		if(activityStack.size() < 2){
			// Returns an empty string, not null, when fewer than two activities are open.
			return "";
		}
		Activity activity = activityStack.get(activityStack.size()-2);
		return activity.getClass().getName();
	}
	
	public void popAllActivityExceptOne(Class cls) {
		// Walks down from the top, removing entries without finishing them, until the top is an
		// instance of cls or the stack is empty; if cls is absent, the whole stack is emptied.
		while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
            	break;
            }
            popActivity(activity);
        }
	}
	
	public void exitApp() {
		Activity activity = currentActivity();
		// Each activity is finished and removed before the top is read again, so the loop ends
		// once the stack is empty.
		while (activity != null) {
			activity.finish();
            popActivity(activity);
            activity = currentActivity();
		}
	  }
	
	///------------- activityStack manage end --------------///
}
