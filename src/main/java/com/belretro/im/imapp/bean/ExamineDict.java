package com.belretro.im.imapp.bean;

/**
 * One row of the diagnosis dictionary: an examination item (examname), the suggestion that goes
 * with it (diagnosis), its code, its class and its 1-based serial number.
 */
public class ExamineDict {
    private String examname;
    private String diagnosis;
    private String examcode;
    private String examclass;
    private int serialno;

    public String getExamname() {
        return examname;
    }

    public void setExamname(String examname) {
        this.examname = examname;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getExamcode() {
        return examcode;
    }

    public void setExamcode(String examcode) {
        this.examcode = examcode;
    }

    public String getExamclass() {
        return examclass;
    }

    public void setExamclass(String examclass) {
        this.examclass = examclass;
    }

    public int getSerialno() {
        return serialno;
    }

    public void setSerialno(int serialno) {
        this.serialno = serialno;
    }
}
