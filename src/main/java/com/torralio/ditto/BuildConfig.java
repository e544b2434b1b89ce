package com.torralio.ditto;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
