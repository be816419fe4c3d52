package com.caldador.noihoaqua;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
