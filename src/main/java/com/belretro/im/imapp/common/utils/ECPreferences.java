package com.belretro.im.imapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretro.im.imapp.AppContext;

import java.io.InvalidClassException;

/**
 * SharedPreferences store of the ECPreferenceSettings.
 */
public class ECPreferences {

    public static SharedPreferences getSharedPreferences() {
        return AppContext.getInstance().getSharedPreferences("ec_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Stores value under the setting's key, at once when commit is true.
     *
     * @throws InvalidClassException when value's type differs from the setting's default value
     */
    public static void savePreference(ECPreferenceSettings setting, Object value, boolean commit)
            throws InvalidClassException {
        Object def = setting.getDefaultValue();
        if (value != null && def != null && !def.getClass().isInstance(value)) {
            throw new InvalidClassException(value.getClass().getName(), "not a value of " + setting);
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(setting.getId(), value == null ? null : value.toString());
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
