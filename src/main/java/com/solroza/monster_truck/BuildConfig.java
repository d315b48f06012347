package com.solroza.monster_truck;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
