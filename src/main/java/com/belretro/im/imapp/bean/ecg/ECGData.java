/*
 * Bundles one ECG recording: a two-dimensional float sample array with its header, lead and
 * machine descriptors, each set and read on its own.
 */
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

    public void setEcgData(float[][] mEcgData) {
        // Logs the outer array length before storing, so a null argument throws
        // NullPointerException here; the array is kept by reference, not copied.
        Log.d("ECGData", "length:"+mEcgData.length);
        ecgData = mEcgData;
    }

    public HeadInfo getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(HeadInfo headInfo) {
        this.headInfo = headInfo;
    }

    public LeadInfo getLeadInfo() {
        return leadInfo;
    }

    public void setLeadInfo(LeadInfo leadInfo) {
        this.leadInfo = leadInfo;
    }

    public MachineInfo getMachineInfo() {
        return machineInfo;
    }

    public void setMachineInfo(MachineInfo machineInfo) {
        this.machineInfo = machineInfo;
    }
}
