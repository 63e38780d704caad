package com.dralato.KreatureKrunch;

public final class BuildConfig {
    public final static boolean DEBUG = false; 
}
