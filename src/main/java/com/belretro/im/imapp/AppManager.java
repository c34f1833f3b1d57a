/*
 * Keeps one shared stack of activities, reached through getAppManager, onto which addActivity
 * pushes each activity it is given.
 */
package com.belretro.im.imapp;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's activities.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }
}
