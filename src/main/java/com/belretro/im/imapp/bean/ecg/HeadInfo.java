package com.belretro.im.imapp.bean.ecg;

/**
 * The file header of an ECG recording: its mark, information type and format version, and the
 * patient fields (name, sex, age, telephone, address). Texts are as stored, without padding.
 */
public class HeadInfo {
    private final String mark;
    private final int infoType;
    private final String version;
    private final String name;
    private final String sex;
    private final int age;
    private final String telephone;
    private final String address;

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

    public String getMark() {
        return mark;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddress() {
        return address;
    }
}
