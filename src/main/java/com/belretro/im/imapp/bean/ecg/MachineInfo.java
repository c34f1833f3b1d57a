package com.belretro.im.imapp.bean.ecg;

/**
 * The recording device's block of an ECG file header: machine id, user id, IMEI and SIM.
 */
public class MachineInfo {
    private final String machineId;
    private final String userId;
    private final String imei;
    private final String sim;

    public MachineInfo(String machineId, String userId, String imei, String sim) {
        this.machineId = machineId;
        this.userId = userId;
        this.imei = imei;
        this.sim = sim;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getUserId() {
        return userId;
    }

    public String getImei() {
        return imei;
    }

    public String getSim() {
        return sim;
    }
}
