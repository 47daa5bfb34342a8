package com.zenvorio.dudu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
