package com.DalraNia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
