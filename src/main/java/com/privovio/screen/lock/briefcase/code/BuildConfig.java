package com.privovio.screen.lock.briefcase.code;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
