/*
 * Extends a contact with organisation, department, category and phone fields, and parcels them
 * after the contact's own fields so one Parcel carries both parts in a fixed order.
 */
package com.belretro.im.imapp.ui.contact;

import android.os.Parcel;

/**
 * A member of the organisation: its contact plus the org_members row (organisation, department,
 * category, server user id, tel). Travels in intents as extra "member" / "peer".
 */
public class ECOrgMembers extends ECContacts {

    private String orgid;
    private String orgname;
    private String dept_id;
    private String dept_name;
    private int category;
    private String tel;

    public ECOrgMembers() {
    }

    public String getOrgid() { return orgid; }
    public void setOrgid(String orgid) { this.orgid = orgid; }
    public String getOrgname() { return orgname; }
    public void setOrgname(String orgname) { this.orgname = orgname; }
    public String getDept_id() { return dept_id; }
    public void setDept_id(String dept_id) { this.dept_id = dept_id; }
    public String getDept_name() { return dept_name; }
    public void setDept_name(String dept_name) { this.dept_name = dept_name; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The contact's fields are written first because the Parcel constructor calls super(in)
        // before reading category and the five strings.
        super.writeToParcel(dest, flags);
        dest.writeInt(category);
        dest.writeStringArray(new String[]{orgid, orgname, dept_id, dept_name, tel});
    }

    /**
     * Private, so instances come from a Parcel only through CREATOR; the strings are read in
     * writeToParcel's array order.
     */
    private ECOrgMembers(Parcel in) {
        super(in);
        category = in.readInt();
        String[] s = in.createStringArray();
        orgid = s[0];
        orgname = s[1];
        dept_id = s[2];
        dept_name = s[3];
        tel = s[4];
    }

    /**
     * Declared here so a Parcel written from an ECOrgMembers is read back as one, with its
     * organisation fields, and not as a plain ECContacts.
     */
    public static final Creator<ECOrgMembers> CREATOR = new Creator<ECOrgMembers>() {
        @Override
        public ECOrgMembers createFromParcel(Parcel in) {
            return new ECOrgMembers(in);
        }

        @Override
        public ECOrgMembers[] newArray(int size) {
            return new ECOrgMembers[size];
        }
    };
}
