package com.neusoft.hrssapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
