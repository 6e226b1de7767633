package com.fendavik.hfbussecond;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
