package com.valdatro.simplepiano.piano;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
