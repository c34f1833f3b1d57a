package com.belretro.im.imapp.bean.ecg;

/** The file header of an ECG recording: mark, info type, version and the patient's fields. */
public class HeadInfo {
    public final String mark, version, name, sex, telephone, address;
    public final int infoType, age;

    public HeadInfo(String mark, int infoType, String version, String name, String sex, int age,
                    String telephone, String address) {
        this.mark = mark;
        this.infoType = infoType;
        this.version = version;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.telephone = telephone;
        this.address = address;
    }
}
