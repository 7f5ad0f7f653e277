// Stand-in for the QsBase library (not served by any registry): the stack of created activities.
package com.qsmaxmin.qsbase.common.utils;

import android.support.v4.app.FragmentActivity;

import java.util.Stack;

public class ScreenHelper {
    private final Stack<FragmentActivity> activityStack = new Stack<>();

    public synchronized void pushActivity(FragmentActivity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    public synchronized void popActivity(FragmentActivity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
    }

    /**
     * The activity created last that is not destroyed yet, or null.
     */
    public synchronized FragmentActivity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    public Stack<FragmentActivity> getActivityStack() {
        return activityStack;
    }
}
