package com.belretro.im.imapp.bean.ecg;

/** The recording device's block of an ECG file header. */
public class MachineInfo {
    public final String machineId, userId, imei, sim;

    public MachineInfo(String machineId, String userId, String imei, String sim) {
        this.machineId = machineId;
        this.userId = userId;
        this.imei = imei;
        this.sim = sim;
    }
}
