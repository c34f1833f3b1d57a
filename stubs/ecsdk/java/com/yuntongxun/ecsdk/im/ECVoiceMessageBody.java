/* Stand-in for the yuntongxun IM SDK (not obtainable): voice clip body. */
package com.yuntongxun.ecsdk.im;

public class ECVoiceMessageBody extends ECFileMessageBody {
    private int duration;

    /** Length of the clip in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
