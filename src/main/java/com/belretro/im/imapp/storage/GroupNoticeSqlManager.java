package com.belretro.im.imapp.storage;

/**
 * Group notices; the app has no group screens, so only reset() is called (account switch).
 */
public class GroupNoticeSqlManager extends AbstractSQLManager {

    private GroupNoticeSqlManager() {
    }

    public static void reset() {
        new GroupNoticeSqlManager().release();
    }
}
