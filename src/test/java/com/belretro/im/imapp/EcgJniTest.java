/*
 * Checks EcgJni.NativeReadEcgData against a recording built byte by byte in memory. recording()
 * lays out a 1024-byte little-endian header followed by two data blocks, write() stores those
 * bytes in a temporary file, and the tests pass that path to the reader. One test checks the
 * decoded lead table, settings, header strings and one scaled sample. The other cuts or alters the
 * same bytes and expects an IllegalStateException whose message names the check that failed.
 */
package com.belretro.im.imapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belretro.im.imapp.bean.ecg.ECGData;
import com.belretro.im.imapp.bean.ecg.LeadInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EcgJniTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** 3 leads (table slots 0, 3, 7), 2-byte values, 4-byte block heads, 5 Hz, 2 blocks of 1 s. */
    private byte[] recording() throws Exception {
        // The buffer holds 1024 header bytes plus 2 blocks, each of 4 head bytes and 5 samples × 3
        // leads × 2 bytes, so 1092 bytes in all. The little-endian order applies to every putShort
        // and putFloat below.
        ByteBuffer b = ByteBuffer.allocate(1024 + 2 * (4 + 5 * 3 * 2)).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, "ECGMARK1".getBytes("GBK"));
        // Relative puts advance the position, so the name is written at 160 and the position is
        // then moved back to 72 for the IMEI.
        b.position(160);
        b.put("王五".getBytes("GBK"));
        b.position(72);
        b.put("860000000000009".getBytes("GBK"));
        b.put(178, (byte) 61);
        // Lead table entries sit at 544 + slot, so slots 0, 3 and 7 hold 11, 1 and 2, which is the
        // table the first test expects.
        b.put(544, (byte) 11).put(547, (byte) 1).put(551, (byte) 2);
        // The assertions show that 576 holds the gain (20) and 577 the value size (2). 578 and 579
        // give the 4-byte block heads and 1 s blocks named in the Javadoc.
        b.put(576, (byte) 20).put(577, (byte) 2).put(578, (byte) 4).put(579, (byte) 1);
        b.putShort(580, (short) 5).putFloat(582, 0.5f);
        int p = 1024;
        for (int k = 0; k < 2; k++) {
            p += 4;
            for (int t = 0; t < 5; t++) {
                for (int l = 0; l < 3; l++) {
                    // Samples are interleaved by lead within each block, and each value is 300 ×
                    // lead + 5 × block + sample, so every stored number marks its own position.
                    b.putShort(p, (short) (300 * l + 5 * k + t));
                    p += 2;
                }
            }
        }
        return b.array();
    }

    private String write(byte[] bytes) throws Exception {
        File f = dir.newFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void readsLeadsHeaderAndScaledValues() throws Exception {
        ECGData data = new EcgJni().NativeReadEcgData(write(recording()), 66);
        LeadInfo info = data.getLeadInfo();
        assertArrayEquals(new int[] {11, 1, 2}, info.getLeadTable());
        assertEquals(5, info.getSampleRate());
        assertEquals(20, info.getPlus());
        assertEquals(2, info.getDataSize());
        assertEquals(0.5f, info.getVoltageAccuracy(), 0);
        assertEquals(3, data.getEcgData().length);
        assertEquals(10, data.getEcgData()[2].length);
        // Point 7 of lead 2 falls in block 1 at sample 2: 300×2 + 5×1 + 2 = 607, and the 0.5
        // accuracy scales it to 303.5.
        assertEquals((600 + 5 + 2) * 0.5f, data.getEcgData()[2][7], 0);
        assertEquals("王五", data.getHeadInfo().name);
        assertEquals(61, data.getHeadInfo().age);
        assertEquals("ECGMARK1", data.getHeadInfo().mark);
        assertEquals("860000000000009", data.getMachineInfo().imei);
    }

    @Test
    public void shortTruncatedOrMissingFilesFail() throws Exception {
        byte[] whole = recording();
        // Each path fails a different check: 600 bytes stops inside the header, whole.length − 1
        // leaves the last block one byte short, and the third path is never created. Each message
        // is matched against the reason at the same index.
        String[] paths = {write(Arrays.copyOf(whole, 600)), write(Arrays.copyOf(whole, whole.length - 1)),
            dir.getRoot() + "/none.data"};
        String[] reasons = {"1024-byte header", "whole blocks", "cannot read"};
        for (int i = 0; i < paths.length; i++) {
            try {
                new EcgJni().NativeReadEcgData(paths[i], 66);
                fail("read " + paths[i]);
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(reasons[i]));
            }
        }
        // Byte 577 is the value size set in recording(). Zeroing it leaves a file that is
        // otherwise whole, and the reader must reject it on its lead settings.
        whole[577] = 0;
        try {
            new EcgJni().NativeReadEcgData(write(whole), 66);
            fail("read a recording without value size");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("lead settings"));
        }
    }
}
