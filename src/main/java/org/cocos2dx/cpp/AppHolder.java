package org.cocos2dx.cpp;

/**
 * Holds the running AppActivity for the bridges that need an Activity.
 */
public class AppHolder {
    private static final AppHolder instance = new AppHolder();

    public AppActivity activity;

    public static AppHolder getInstance() {
        return instance;
    }
}
