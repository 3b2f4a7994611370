package com.lordetra.application;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
