/*
 * Stand-in for com.opentok.android.BaseVideoRenderer of the OpenTok Android SDK, which no registry
 * serves: only the style names that publishers and subscribers are given.
 */
package com.opentok.android;

/**
 * Declares none of the SDK's abstract rendering methods.
 */
public abstract class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
