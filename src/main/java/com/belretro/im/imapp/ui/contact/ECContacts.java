/*
 * Holds one contact and carries it between screens as a Parcelable. getQpNameStr turns the display
 * name into an upper-case pinyin key, with a "#" prefix for names that do not start with a letter;
 * the contact lists sort and group by this key. writeToParcel and the Parcel constructor must keep
 * the same field order, and subclasses append their own fields after these.
 */
package com.belretro.im.imapp.ui.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * A row of table contacts: contactid is the IM account, nickname the column username, remark the
 * avatar URL the lists show, phoneNumber the column phone; type 1 = inner contact, 9 = added from a
 * friend card.
 */
public class ECContacts implements Parcelable {

    /**
     * One shared output format, set up once in the static block: upper case, no tone marks, and ü
     * written as v, so keys compare as plain A to Z text.
     */
    private static final HanyuPinyinOutputFormat PINYIN = new HanyuPinyinOutputFormat();

    static {
        PINYIN.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        PINYIN.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private int id;
    private String contactid;
    private int type;
    private String nickname;
    private String remark;
    private int gender;
    private String signinfo;
    private String location;
    private String loginname;
    private String userid;
    private String avatar;
    private String phoneNumber;
    private long lastuptime;

    public ECContacts() {
    }

    public ECContacts(String contactid) {
        this.contactid = contactid;
    }

    /**
     * The full pinyin of the name (the account when there is no name), upper case, e.g. "WANGYISHENG";
     * "#" first when it does not start with a letter. Sorting key and letter of the list headers.
     */
    public String getQpNameStr() {
        // A null or empty nickname falls back to the account id; when both are missing the key is
        // just "#".
        String name = TextUtils.isEmpty(nickname) ? contactid : nickname;
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            for (char c : name.trim().toCharArray()) {
                // Reset for each character so a reading from the previous character is never
                // reused.
                String[] py = null;
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN);
                } catch (Exception e) {
                    // not a Chinese character: kept as it is
                }
                // pinyin4j returns null for characters that are not Chinese, so letters and digits
                // are kept and upper-cased; for a character with several readings only the first
                // is taken. For example, "li3" becomes "LI3".
                sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c).toUpperCase());
            }
        }
        // The key is marked when it is empty or starts outside A to Z, e.g. "3com" gives "#3COM".
        // The result is therefore never empty, and ContactLogic.BY_PINYIN reads its first
        // character to put such names last.
        if (sb.length() == 0 || sb.charAt(0) < 'A' || sb.charAt(0) > 'Z') {
            sb.insert(0, '#');
        }
        return sb.toString();
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getContactid() { return contactid; }
    public void setContactid(String contactid) { this.contactid = contactid; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getSigninfo() { return signinfo; }
    public void setSigninfo(String signinfo) { this.signinfo = signinfo; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getLoginname() { return loginname; }
    public void setLoginname(String loginname) { this.loginname = loginname; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public long getLastuptime() { return lastuptime; }
    public void setLastuptime(long lastuptime) { this.lastuptime = lastuptime; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{contactid=" + contactid + ", nickname=" + nickname
                + ", userid=" + userid + ", loginname=" + loginname + ", type=" + type + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints and the long go first, then all nine strings in one array; the Parcel
        // constructor reads them back in exactly this order.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(gender);
        dest.writeLong(lastuptime);
        dest.writeStringArray(new String[]{contactid, nickname, remark, signinfo, location,
                loginname, userid, avatar, phoneNumber});
    }

    /** Reads what writeToParcel wrote (subclasses read their own fields after it). */
    protected ECContacts(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        gender = in.readInt();
        lastuptime = in.readLong();
        // The array holds the nine strings in writeToParcel's order, so each index maps back to
        // the same field; reordering either side mixes up the fields.
        String[] s = in.createStringArray();
        contactid = s[0];
        nickname = s[1];
        remark = s[2];
        signinfo = s[3];
        location = s[4];
        loginname = s[5];
        userid = s[6];
        avatar = s[7];
        phoneNumber = s[8];
    }

    public static final Creator<ECContacts> CREATOR = new Creator<ECContacts>() {
        @Override
        public ECContacts createFromParcel(Parcel in) {
            // A plain ECContacts is rebuilt here; subclasses declare their own CREATOR so their
            // extra fields are read too.
            return new ECContacts(in);
        }

        @Override
        public ECContacts[] newArray(int size) {
            return new ECContacts[size];
        }
    };
}
