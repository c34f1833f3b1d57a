/*
 * Serializable bean of the logged-in user: AppContext writes the whole object to an internal file
 * on login and reads it back lazily. No serialVersionUID is declared, so changing the fields
 * changes the computed one and a file saved earlier no longer reads; getLoginUser then returns
 * null, which counts as logged out.
 */
package com.belretro.im.imapp.bean;

import java.io.Serializable;

/**
 * The logged-in user: server profile plus the IM (VoIP) account and password.
 */
public class User implements Serializable {

    /**
     * getLoginUid returns this, and isLogin is true only when it is non-empty.
     */
    private String uid;
    private String name;
    private String gender;
    private String location;
    private String signature;
    private String portrait;
    /**
     * Returned by getVoipAccount; its value suffixes the preference keys of the friend and
     * organisation sync times.
     */
    private String account;
    private String pwd;
    private String loginname;
    private String orgid;
    private String orgname;
    private String category;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * ACApi.updateUserInfo sends name, gender, location and signature, leaving out any that are
     * null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
