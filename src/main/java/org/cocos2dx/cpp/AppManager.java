package org.cocos2dx.cpp;

/**
 * Holds the running AppActivity for the helpers that read its state.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public AppActivity appActivity;

    public static AppManager getInstance() {
        return instance;
    }
}
