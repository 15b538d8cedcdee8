/*
 * Keeps the screen size and the Application in static fields that init sets, and hands them out on
 * request. Both getters throw IllegalStateException until init has run. minimalScreenDimension
 * also throws while either size is zero.
 */
package ru.belsania.plus.utils;

import android.app.Application;
import android.content.Context;

public class PlatformInfo {

    private static int _screenWidth;
    private static int _screenHeight;

    private static Application _application;

    /**
     * @param width - ширина экрана
     * @param height - высота экрана
     */
    public static void init(int width, int height, Application application) {
        _screenWidth = width;
        _screenHeight = height;

        _application = application;
    }

    public static Context safeContext() {
        if (_application == null) {
            throw new IllegalStateException("PlatformInfo not initialized");
        }
        return _application;
    }

    /**
     * For a 1080 by 1920 screen this returns 1080.
     */
    public static int minimalScreenDimension() {
        if (_screenHeight == 0 || _screenWidth == 0) {
            throw new IllegalStateException("PlatformInfo not initialized");
        }

        return Math.min(_screenHeight, _screenWidth);
    }
}
