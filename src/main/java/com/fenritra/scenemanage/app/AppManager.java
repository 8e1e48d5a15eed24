/*
 * Keeps a process-wide stack of live activities, pushed by BaseActivity.onCreate and popped in its
 * onDestroy. It can finish them by top, by class or all at once.
 */
package com.fenritra.scenemanage.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理：界面创建时入栈，销毁时出栈
 */
public class AppManager {
    /**
     * Static and shared by the single AppManager instance. The last element is the top, the most
     * recently added activity.
     */
    private static final Stack<Activity> activityStack = new Stack<>();

    public static final AppManager appManager = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return appManager;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前(栈顶)界面，栈为空时为null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 结束当前(栈顶)界面
     */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有界面
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because matching activities are removed from the stack inside the
        // loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            // An exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 栈顶界面是指定类时结束它
     */
    public void finishActivityTop(Class<?> cls) {
        Activity activity = currentActivity();
        if (activity != null && activity.getClass().equals(cls)) {
            finishActivity();
        }
    }

    /**
     * 结束所有界面
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // The stack is emptied here at once instead of waiting for each activity's onDestroy to
        // remove it.
        activityStack.clear();
    }
}
