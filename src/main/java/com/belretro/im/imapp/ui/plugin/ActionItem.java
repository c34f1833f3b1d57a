package com.belretro.im.imapp.ui.plugin;

import android.content.ContentValues;

/**
 * A cell of the workbench grid: an exported activity of an installed plug-in (type 1), the
 * built-in check settings (type 0) or a blank cell (id and type -1). Stored in action_items;
 * status 0 shows it on the grid, 1 hides it.
 */
public class ActionItem {
    private int id;
    private String name;
    private String iconurl;
    private String actionname;
    private String packagename;
    private int type;
    private int status;

    public ActionItem() {
    }

    public ActionItem(String name, String iconurl, String packagename, String actionname, int id, int type) {
        this.name = name;
        this.iconurl = iconurl;
        this.packagename = packagename;
        this.actionname = actionname;
        this.id = id;
        this.type = type;
    }

    /** The action_items columns; ID is left to the database. */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("appname", name);
        values.put("appicon", iconurl);
        values.put("actionname", actionname);
        values.put("packagename", packagename);
        values.put("type", type);
        values.put("status", status);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getActionname() {
        return actionname;
    }

    public void setActionname(String actionname) {
        this.actionname = actionname;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
