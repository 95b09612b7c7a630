package com.welberex.straysoulsFull;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
