/*
 * Holds one department's id, name and member count and passes it through a Parcel, writing and
 * reading the three fields in the same order.
 */
package com.belretro.im.imapp.ui.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the organisation with its number of members. Travels as extra "dept".
 */
public class ECDepts implements Parcelable {

    private String dept_id;
    private String dept_name;
    /**
     * Number of members, shown next to the name by ContactOrgAdapter.
     */
    private int count;

    public ECDepts() {
    }

    public String getDept_id() { return dept_id; }
    public void setDept_id(String dept_id) { this.dept_id = dept_id; }
    public String getDept_name() { return dept_name; }
    public void setDept_name(String dept_name) { this.dept_name = dept_name; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The CREATOR below reads id, name and count in this order; a change here must be mirrored
        // there.
        dest.writeString(dept_id);
        dest.writeString(dept_name);
        dest.writeInt(count);
    }

    public static final Creator<ECDepts> CREATOR = new Creator<ECDepts>() {
        @Override
        public ECDepts createFromParcel(Parcel in) {
            // Built through the no-argument constructor and filled field by field, since there is
            // no Parcel constructor.
            ECDepts d = new ECDepts();
            d.dept_id = in.readString();
            d.dept_name = in.readString();
            d.count = in.readInt();
            return d;
        }

        @Override
        public ECDepts[] newArray(int size) {
            return new ECDepts[size];
        }
    };
}
