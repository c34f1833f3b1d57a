/*
 * Holds one phone number together with a type, an optional custom label and two row ids. All four
 * constructors and setPhoneNum pass the number through DemoUtils.filterUnNumber before storing it.
 * equals and hashCode look only at the stored number. So two Phones with different ids, types or
 * labels but the same filtered number count as duplicates in a HashSet or HashMap.
 */
package com.belretro.im.imapp.core;

import com.belretro.im.imapp.common.utils.DemoUtils;

public class Phone {

    /**
     * Type given by the two label-taking constructors; a customLabel is only set alongside this
     * value.
     */
    public static final int CUSTOM_TYPE = 0;
    private static final long serialVersionUID = -1086069361640884784L;
    public long rawContactId;
    public long id;
    public int type;
    public String customLabel;
    /**
     * 号码
     */
    private String phoneNum;

    public Phone(int type, String phoneNum) {
        this.type = type;
        // The parameter is reassigned, so the field receives the filtered value rather than the
        // raw input.
        phoneNum = DemoUtils.filterUnNumber(phoneNum);
        this.phoneNum = phoneNum;

    }

    public Phone(String phoneNum, String customLabel) {
        phoneNum = DemoUtils.filterUnNumber(phoneNum);

        this.type = CUSTOM_TYPE;
        this.phoneNum = phoneNum;
        this.customLabel = customLabel;
    }

    public Phone(long rawContactId, long id, int type, String phoneNum) {
        phoneNum = DemoUtils.filterUnNumber(phoneNum);

        this.rawContactId = rawContactId;
        this.id = id;
        this.type = type;
        this.phoneNum = phoneNum;
    }

    public Phone(long rawContactId, long id, String phoneNum, String customLabel) {
        phoneNum = DemoUtils.filterUnNumber(phoneNum);

        this.rawContactId = rawContactId;
        this.id = id;
        this.type = CUSTOM_TYPE;  // 0
        this.customLabel = customLabel;
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        phoneNum = DemoUtils.filterUnNumber(phoneNum);

        this.phoneNum = phoneNum;
    }

    /**
     * Afterwards getPhoneNum returns null, and the object equals any other Phone whose number is
     * null.
     */
    public void releaseResources() {
        phoneNum = null;
        customLabel = null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the number feeds the hash. For a null number the result is 31*1 + 0 = 31.
        result = prime * result + ((phoneNum == null) ? 0 : phoneNum.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // equals a plain Phone.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Phone other = (Phone) obj;
        // Null-safe comparison: two null numbers are equal, and null never equals a non-null
        // number.
        if (phoneNum == null) {
            if (other.phoneNum != null) {
                return false;
            }
        } else if (!phoneNum.equals(other.phoneNum)) {
            return false;
        }
        return true;
    }

}
