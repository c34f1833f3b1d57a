package com.belretro.im.imapp.storage;

/**
 * Group members; the app has no group screens, so only reset() is called (account switch).
 */
public class GroupMemberSqlManager extends AbstractSQLManager {

    private GroupMemberSqlManager() {
    }

    public static void reset() {
        new GroupMemberSqlManager().release();
    }
}
