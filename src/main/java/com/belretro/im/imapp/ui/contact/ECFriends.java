package com.belretro.im.imapp.ui.contact;

/**
 * A friend: a row of friend_members (remark = friendremark, tel, status) joined with its contact.
 */
public class ECFriends extends ECContacts {

    private String friendremark;
    private String tel;
    private int status;

    public ECFriends() {
    }

    public String getFriendremark() { return friendremark; }
    public void setFriendremark(String friendremark) { this.friendremark = friendremark; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
