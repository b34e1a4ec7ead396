package ru.misatec.mobikprfru;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
