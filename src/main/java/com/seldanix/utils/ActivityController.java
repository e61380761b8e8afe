/*
 * Keeps one process-wide list of live activities so code anywhere can finish one instance, every
 * instance of an exact class, or all of them. Activities must first be registered with
 * addActivity, and each list-changing method is synchronized on the single instance, so changes to
 * the list never interleave.
 */
package com.seldanix.utils;

import android.app.Activity;

import com.seldanix.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有的Activity，能动态关闭
 */
public class ActivityController {
    final static ActivityController instance = new ActivityController();
    /**
     * Insertion order is kept, and adding the same activity twice stores it twice.
     */
    List<Activity> activityList = new ArrayList<Activity>();

    private ActivityController() {
    }

    public static ActivityController me() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) {
            activityList.add(activity);
        }
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityList.remove(activity);
        }
    }

    public synchronized void finishActivity(Class<? extends BaseActivity> clz) {
        // Matches are collected first and removed in a second loop, because removing inside the
        // first for-each would throw ConcurrentModificationException.
        List<Activity> actList = new ArrayList<>();
        for (Activity activity : activityList) {
            if (activity != null) {
                // This compares exact classes, so subclasses of clz stay open.
                if (activity.getClass() == clz) {
                    actList.add(activity);
                }
            }
        }
        for(Activity ac: actList) {
            if (ac != null) {
                ac.finish();
                activityList.remove(ac);
            }
        }
        actList.clear();
    }

    public synchronized void clear() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
