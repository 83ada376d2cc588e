package cn.brivevan.outside.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
