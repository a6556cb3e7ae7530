/*
 * Keeps a single shared stack of live activities, with the most recently pushed one on top.
 */
package com.lantebex.app.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈：BaseActivity/BaseFragmentActivity 创建时压入，finish 时移除
 */
public class ScreenManager {
	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Removing first keeps each activity in the stack once and moves a re-pushed activity to
		// the top.
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶界面，栈为空时返回 null */
	public Activity currentActivity() {
		if (activityStack.empty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/** 关闭除 cls 类以外的所有界面 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Loops over a copy so that removing from the stack inside the loop is allowed. Every
		// instance of cls stays, not just one.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
