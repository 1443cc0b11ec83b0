package com.mellabex.taok;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
