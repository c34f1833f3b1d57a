package com.belretro.im.imapp;

import com.belretro.im.imapp.bean.ecg.ECGData;
import com.belretro.im.imapp.bean.ecg.HeadInfo;
import com.belretro.im.imapp.bean.ecg.LeadInfo;
import com.belretro.im.imapp.bean.ecg.MachineInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reader of ECG recording files (the app ships no native library, so it is done here in Java).
 * A file is a 1,024-byte header, then blocks: a block head, then sample rate x block seconds
 * sample times, each holding one unsigned little-endian value per lead, in lead-table order.
 * Header offsets: 0 mark (8), 8 info type, 9 version (12), 32 machine id (20), 52 user id (20),
 * 72 IMEI (15), 87 SIM (20), 160 patient name (16), 176 sex (2), 178 age, 179 telephone (16),
 * 195 address (64), 544 lead table (32 codes, 0 = unused), 576 gain, 577 bytes per value,
 * 578 block head size, 579 block seconds, 580 sample rate (2), 582 voltage accuracy (float, 4).
 */
public class EcgJni {
    private static final int HEAD = 1024;
    private static final Charset TEXT = Charset.forName("GBK");

    /** flags (native open flags) are unused: the file is only read. Fails with IllegalStateException. */
    public ECGData NativeReadEcgData(String path, int flags) {
        byte[] b;
        try {
            RandomAccessFile f = new RandomAccessFile(path, "r");
            try {
                b = new byte[(int) f.length()];
                f.readFully(b);
            } finally {
                f.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read ECG file " + path + ": " + e.getMessage(), e);
        }
        if (b.length < HEAD) {
            throw fail(path, b.length + " bytes, shorter than the 1024-byte header");
        }
        ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int[] table = new int[32];
        int leads = 0;
        for (int i = 544; i < 576; i++) {
            if (b[i] != 0) {
                table[leads++] = b[i] & 0xff;
            }
        }
        int size = b[577] & 0xff;
        int headSize = b[578] & 0xff;
        int secs = b[579] & 0xff;
        int rate = h.getShort(580) & 0xffff;
        float accuracy = h.getFloat(582);
        if (leads == 0 || size < 1 || size > 4 || secs == 0 || rate == 0 || !(accuracy > 0)) {
            throw fail(path, "no valid lead settings in its header");
        }
        LeadInfo info = new LeadInfo();
        info.setLeadTable(Arrays.copyOf(table, leads));
        info.setPlus(b[576] & 0xff);
        info.setDataSize(size);
        info.setBlockHeadSize(headSize);
        info.setBlockSecs(secs);
        info.setSampleRate(rate);
        info.setVoltageAccuracy(accuracy);

        int times = rate * secs;
        int blockLen = headSize + times * leads * size;
        int blocks = (b.length - HEAD) / blockLen;
        if (blocks == 0 || (b.length - HEAD) % blockLen != 0) {
            throw fail(path, "its data is not whole blocks of " + blockLen + " bytes");
        }
        float[][] values = new float[leads][blocks * times];
        int p = HEAD;
        for (int k = 0; k < blocks; k++) {
            p += headSize;
            for (int t = 0; t < times; t++) {
                for (int l = 0; l < leads; l++) {
                    long v = 0;
                    for (int i = 0; i < size; i++) {
                        v |= (long) (b[p++] & 0xff) << (8 * i);
                    }
                    values[l][k * times + t] = v * accuracy;
                }
            }
        }
        ECGData data = new ECGData();
        data.setLeadInfo(info);
        data.setHeadInfo(new HeadInfo(text(b, 0, 8), b[8] & 0xff, text(b, 9, 12), text(b, 160, 16),
                text(b, 176, 2), b[178] & 0xff, text(b, 179, 16), text(b, 195, 64)));
        data.setMachineInfo(new MachineInfo(text(b, 32, 20), text(b, 52, 20), text(b, 72, 15),
                text(b, 87, 20)));
        data.setEcgData(values);
        return data;
    }

    private static IllegalStateException fail(String path, String why) {
        return new IllegalStateException("not an ECG recording: " + path + ": " + why);
    }

    private static String text(byte[] b, int off, int len) {
        int n = 0;
        while (n < len && b[off + n] != 0) {
            n++;
        }
        return new String(b, off, n, TEXT);
    }
}
