package com.cmcc.jx.ict.contact;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
