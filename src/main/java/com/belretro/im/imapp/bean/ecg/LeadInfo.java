/*
 * Holds lead and sampling parameters as plain values with direct getters and setters; fields start
 * with capitals, but the accessors use the usual camel-case bean names.
 */
package com.belretro.im.imapp.bean.ecg;

public class LeadInfo {
    /**
     * Until set, every int field and VoltageAccuracy read as zero, and LeadTable reads as null.
     */
    private int[] LeadTable;
    private int Plus;
    private int DataSize;
    private int BlockHeadSize;
    private int BlockSecs;
    private float VoltageAccuracy;
    private int SampleRate;

    /**
     * Returns the stored array itself, so changing its elements changes this object's lead table.
     */
    public int[] getLeadTable() {
        return LeadTable;
    }

    public void setLeadTable(int[] leadTable) {
        LeadTable = leadTable;
    }

    public int getPlus() {
        return Plus;
    }

    public void setPlus(int plus) {
        Plus = plus;
    }

    public int getDataSize() {
        return DataSize;
    }

    public void setDataSize(int dataSize) {
        DataSize = dataSize;
    }

    public int getBlockHeadSize() {
        return BlockHeadSize;
    }

    public void setBlockHeadSize(int blockHeadSize) {
        BlockHeadSize = blockHeadSize;
    }

    public int getBlockSecs() {
        return BlockSecs;
    }

    public void setBlockSecs(int blockSecs) {
        BlockSecs = blockSecs;
    }

    public float getVoltageAccuracy() {
        return VoltageAccuracy;
    }

    public void setVoltageAccuracy(float voltageAccuracy) {
        VoltageAccuracy = voltageAccuracy;
    }

    public int getSampleRate() {
        return SampleRate;
    }

    public void setSampleRate(int sampleRate) {
        SampleRate = sampleRate;
    }
}
