package com.obrevik.babystory;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
