package com.belretro.im.imapp.storage;

/**
 * Groups (table groups2: groupid, name, isnotice), joined by the conversation list; the app
 * has no group screens, so only reset() is called.
 */
public class GroupSqlManager extends AbstractSQLManager {

    private GroupSqlManager() {
    }

    public static void reset() {
        new GroupSqlManager().release();
    }
}
