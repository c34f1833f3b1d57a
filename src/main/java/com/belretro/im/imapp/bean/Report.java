package com.belretro.im.imapp.bean;

import org.json.JSONObject;

/**
 * An ECG report as the server's report list gives it. The diagnose text is the suggestion.
 */
public class Report extends Entity {
    private String username;
    private String date;
    private String conclusion;
    private String diagnose;
    private String status;

    /** Reads one row of the report list; missing texts read "". */
    public static Report parse(JSONObject o) {
        Report r = new Report();
        r.id = o.optString("id");
        r.username = o.optString("username");
        r.date = o.optString("date");
        r.conclusion = o.optString("conclusion");
        r.diagnose = o.optString("diagnose");
        r.status = o.optString("status");
        return r;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return date;
    }

    public String getConclusion() {
        return conclusion;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getStatus() {
        return status;
    }
}
