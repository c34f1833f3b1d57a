package com.belretro.im.imapp.bean;

/**
 * The report body a report record nests (the "report" object the saves send): the diagnosing
 * doctor, the conclusion and the suggestion.
 */
public class ReportMongo {
    private String doctorname;
    private String conclusion;
    private String diagnose;

    @Override
    public String toString() {
        return "ReportMongo [doctorname=" + doctorname + ", conclusion=" + conclusion
                + ", diagnose=" + diagnose + "]";
    }
}
