package com.belretro.im.imapp.bean.ecg;

import android.util.Log;

public class ECGData{
    private float[][] ecgData;
    private HeadInfo headInfo;
    private LeadInfo leadInfo;
    private MachineInfo machineInfo;

    public float[][] getEcgData() {
        return ecgData;
    }

    /**
     * Reads the length before assigning, so a null array throws NullPointerException instead of
     * clearing the field. The array is kept, not copied, so the caller and getEcgData share it.
     */
    public void setEcgData(float[][] mEcgData) {
        Log.d("ECGData", "length:"+mEcgData.length);
        ecgData = mEcgData;
    }

    public com.belretro.im.imapp.bean.ecg.HeadInfo getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(com.belretro.im.imapp.bean.ecg.HeadInfo headInfo) {
        this.headInfo = headInfo;
    }

    public com.belretro.im.imapp.bean.ecg.LeadInfo getLeadInfo() {
        return leadInfo;
    }

    public void setLeadInfo(com.belretro.im.imapp.bean.ecg.LeadInfo leadInfo) {
        this.leadInfo = leadInfo;
    }

    public com.belretro.im.imapp.bean.ecg.MachineInfo getMachineInfo() {
        return machineInfo;
    }

    public void setMachineInfo(com.belretro.im.imapp.bean.ecg.MachineInfo machineInfo) {
        this.machineInfo = machineInfo;
    }
}
