package com.belretro.im.imapp.common.utils;

/**
 * Stored settings: preference key and default value (whose type the stored value must have).
 */
public enum ECPreferenceSettings {

    /** The serialized ClientUser of the last successful login, for automatic login. */
    SETTINGS_REGIST_AUTO("com.belretro.im.imapp_account", "");

    private final String id;
    private final Object defaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
