package com.valberen.recorder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
