package com.belretro.im.imapp.ui.chatting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One picture of the image gallery: the id of its image message, where it was downloaded to and
 * its address on the server.
 */
public class ViewImageInfo implements Parcelable {
    private final String msgLocalId;
    private final String localPath;
    private final String remoteUrl;

    public ViewImageInfo(String msgLocalId, String localPath, String remoteUrl) {
        this.msgLocalId = msgLocalId;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
    }

    public String getMsgLocalId() {
        return msgLocalId;
    }

    /** The downloaded file when it is there, else the server address. */
    public String getPicUrl() {
        return localPath != null && new File(localPath).exists() ? "file://" + localPath : remoteUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgLocalId);
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
    }

    public static final Creator<ViewImageInfo> CREATOR = new Creator<ViewImageInfo>() {
        @Override
        public ViewImageInfo createFromParcel(Parcel source) {
            return new ViewImageInfo(source.readString(), source.readString(), source.readString());
        }

        @Override
        public ViewImageInfo[] newArray(int size) {
            return new ViewImageInfo[size];
        }
    };
}
