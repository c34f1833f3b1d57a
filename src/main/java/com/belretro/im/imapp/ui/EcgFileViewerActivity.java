/*
 * Downloads an ECG recording by the "ecgid" intent extra, decodes it natively through EcgJni, and
 * draws it into an EcgViewer whose cached bitmap is shown in a zoomable PhotoView. onCreate builds
 * the viewer, shows a progress dialog and starts the download. The fileHandler success callback
 * keeps the decoded samples in ecgData and the lead names in codes, and resetPlus reuses both to
 * redraw at another gain chosen from a panel that tv_plus toggles. setData and setDataJni fill the
 * same viewer from a packaged asset or a fixed external-storage file instead; setData parses the
 * header itself by fixed byte offsets.
 */
package com.belretro.im.imapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.EcgJni;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.ecg.ECGData;
import com.belretro.im.imapp.bean.ecg.LeadInfo;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.photoview.PhotoView;
import com.belretro.im.imapp.util.ACLog;
import com.belretro.im.imapp.widget.EcgViewer;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class EcgFileViewerActivity extends ECSuperActivity {
    private PhotoView photoView;
    private EcgViewer ecgViewer;

    private LinearLayout ll_param;
    private LinearLayout ll_param_edit;

    private TextView tv_param;
    private TextView tv_plus;
    private TextView tv_plus5;
    private TextView tv_plus10;
    private TextView tv_plus20;

    /**
     * Decoded samples, one row per lead, assigned only in fileHandler.onSuccess; until then it is
     * null and resetPlus passes null to the viewer.
     */
    private float[][] ecgData;

    /**
     * Lead names in lead-table order, paired index by index with the rows of ecgData.
     */
    private ArrayList<String> codes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_param = (LinearLayout) findViewById(R.id.ll_parameter);
        ll_param_edit = (LinearLayout) findViewById(R.id.ll_param_edit);
        tv_param = (TextView) findViewById(R.id.tv_parameter);
        tv_plus = (TextView) findViewById(R.id.tv_plus);
        // Tapping the gain label toggles the preset panel: GONE shows it, any other visibility
        // hides it.
        tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ll_param_edit.getVisibility() == View.GONE) {
                    showParam();
                } else {
                    hideParam();
                }
            }
        });
        tv_plus5 = (TextView) findViewById(R.id.tv_plus5);
        tv_plus10 = (TextView) findViewById(R.id.tv_plus10);
        tv_plus20 = (TextView) findViewById(R.id.tv_plus20);
        // Each preset redraws the stored recording with that gain and closes the panel.
        tv_plus5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlus(5);
            }
        });
        tv_plus10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlus(10);
            }
        });
        tv_plus20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlus(20);
            }
        });

        photoView = (PhotoView) findViewById(R.id.photoview);
        ecgViewer = new EcgViewer(this);
        // The PhotoView width is set to the viewer's drawing width before the first, still empty,
        // bitmap is shown.
        photoView.getLayoutParams().width = ecgViewer.getViewWidth();
        photoView.setImageBitmap(ecgViewer.getCacheBitmap());

        // A missing extra yields null, which is logged and passed to ACApi unchanged.
        String ddecgid = getIntent().getStringExtra("ecgid");
        LogUtil.d("===" + ddecgid);

        // Both fileHandler callbacks dismiss this dialog, so it closes whether the download
        // succeeds or fails.
        showCommonProcessDialog("请稍等。");

        ACApi.getEcgFileData(this, ddecgid, fileHandler);
    }

    /**
     * Clears the cached bitmap, redraws the stored ecgData and codes at the given gain, updates
     * the label and hands the bitmap to the PhotoView again so the new drawing appears; the panel
     * is then hidden.
     */
    public void resetPlus(int plus) {
        ecgViewer.clearCacheBitmap();
        ecgViewer.setECGDataFour(ecgData, codes, plus);
        tv_plus.setText("增益:" + plus);
        photoView.setImageBitmap(ecgViewer.getCacheBitmap());
        hideParam();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_file_viewer;
    }

    /**
     * 导联表
     */
    public static String[] LeadArray = {
            "NONE", "V1", "V2", "V3", "V4", "V5", "V6",
            "V7", "V8", "V9", "I", "II", "III",
            "avR", "avL", "avF", "V3R", "V4R", "V5R", "V6R",
            "Pacer"
    };

    /**
     * Parses the asset "iark.data": a header read field by field in a fixed order, then data
     * blocks. The header fields add up to 1024 bytes, so changing any size shifts every later
     * field.
     */
    private void setData() {
        try {
            InputStream is = this.getAssets().open("iark.data");

            // available() is only logged; the parse does not depend on it.
            int size = is.available();
            ACLog.log("ECGFileViewer", "==size==" + size);
            byte[] buffer = new byte[8];
            is.read(buffer);
            //infoType 信息类型
            byte[] infotype = new byte[1];
            is.read(infotype);
            //压缩版本
            byte[] version = new byte[12];
            is.read(version);

            //保留
            byte[] reserve = new byte[11];
            is.read(reserve);

            //机器信息
            byte[] MachineIDinfo = new byte[20];
            is.read(MachineIDinfo);

            //USER ID
            byte[] AuthIDinfo = new byte[20];
            is.read(AuthIDinfo);

            //IMEI
            byte[] IMEIinfo = new byte[15];
            is.read(IMEIinfo);

            //SIMD
            byte[] SIMDinfo = new byte[20];
            is.read(SIMDinfo);

            byte[] mReserve = new byte[53];
            is.read(mReserve);
            //姓名
            byte[] UserName = new byte[16];
            is.read(UserName);

            //性别
            byte[] UserSex = new byte[2];
            is.read(UserSex);

            //年龄
            byte[] UserAge = new byte[1];
            is.read(UserAge);

            //电话
            byte[] UserTel = new byte[16];
            is.read(UserTel);

            //地址
            byte[] UserAddress = new byte[64];
            is.read(UserAddress);

            //other
            byte[] uOther = new byte[109];
            is.read(uOther);

            byte[] uOther2 = new byte[40];
            is.read(uOther2);

            byte[] uOther3 = new byte[136];
            is.read(uOther3);

            //导联表
            byte[] LeadTable = new byte[32];
            is.read(LeadTable);

            //增益
            byte[] Plus = new byte[1];
            is.read(Plus);

            //字长
            byte[] DataSize = new byte[1];
            is.read(DataSize);

            //分块头尺寸
            byte[] BlockHeadSize = new byte[1];
            is.read(BlockHeadSize);

            //单位块秒速
            byte[] BlockSecs = new byte[1];
            is.read(BlockSecs);

            //采样率
            byte[] SampleRate = new byte[2];
            is.read(SampleRate);

            //精度
            byte[] VoltageAccuracy = new byte[4];
            is.read(VoltageAccuracy);

            //保留
            byte[] LReserve = new byte[86];
            is.read(LReserve);

            //保留
            byte[] blank = new byte[352];
            is.read(blank);


            // One block is 3048 bytes: a 48-byte block head plus 250 samples × 12 leads = 3000
            // bytes, interleaved by lead.
            byte[] databuffer = new byte[3048];


            // 12 leads × 100000 samples, room for 400 blocks of 250 samples.
            int[] dims = {12, 100000};
            float[][] idatas = (float[][]) Array.newInstance(float.class, dims);


            int k = 0;
            // read() returns the number of bytes read, so the loop ends at end of stream (-1) or
            // after an empty read.
            while ((is.read(databuffer)) > 0) {
                // each block: 48-byte head, then 250 samples of 12 leads
                int blockSize = 48;
                for (int k2 = 0; k2 < 250; ++k2) {
                    for (int l = 0; l < 12; ++l) {
                        // Example: block k = 2, sample k2 = 3, lead l = 5 reads byte 3*12+48+5 =
                        // 89 and stores it at column 2*250+3 = 503. The byte is taken unsigned
                        // (0–255) and scaled by the float decoded from VoltageAccuracy.
                        idatas[l][(k * 250) + k2] = (databuffer[k2 * 12 + blockSize + l] & 0xff) * byte2float(VoltageAccuracy, 0);
                    }
                }
                k++;
            }

            is.close();

            // The two sample-rate bytes are little-endian; see byteToShort.
            ecgViewer.setSampleRate(byteToShort(SampleRate));
            ArrayList<String> codes = new ArrayList<>(12);

            // Each of the 32 lead-table bytes is read unsigned; zero entries are skipped and the
            // others map to names through leadName.
            for (int i = 0; i < LeadTable.length; ++i) {
                int v = (int) LeadTable[i] & 0xff;
                if (v != 0) codes.add(leadName(v));
            }

            // The scale is reset to 1 before the arrays are drawn.
            ecgViewer.scale = 1.0f;
            ecgViewer.setECGDataFour(idatas, codes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showParam() {
        ll_param_edit.setVisibility(View.VISIBLE);
    }

    private void hideParam() {
        ll_param_edit.setVisibility(View.GONE);
    }

    /**
     * Flags passed to the native reader. O_CREAT is written with a leading zero, so Java reads it
     * as octal 100 = decimal 64; O_CREAT | O_RDWR = 66.
     */
    int O_RDWR = 2;
    int O_CREAT = 00000100;

    /**
     * Same decoding as fileHandler.onSuccess but from a fixed external-storage path. Up to 12
     * lead-table entries are named, including zero entries, which map to "NONE".
     */
    private void setDataJni() {
        String path = FileAccessor.getExternalStorePath() + "/Acmed/test2b" + ".data";
        ECGData data = new EcgJni().NativeReadEcgData(path, O_CREAT | O_RDWR);
        LeadInfo leadInfo = data.getLeadInfo();
        LogUtil.i("===" + leadInfo.getSampleRate());
        int sampleRate = leadInfo.getSampleRate();

        ecgViewer.setSampleRate(sampleRate);
        ArrayList<String> codes = new ArrayList<>(12);

        for (int i = 0; i < 12 && i < leadInfo.getLeadTable().length; ++i) {
            int v = leadInfo.getLeadTable()[i];
            Log.i("Main List", "===" + data.getLeadInfo().getLeadTable()[i]);
            codes.add(leadName(v));
        }

        ecgViewer.setECGDataFour(data.getEcgData(), codes);

    }

    /**
     * Callback for ACApi.getEcgFileData, built at field initialisation with the application
     * context.
     */
    FileAsyncHttpResponseHandler fileHandler = new FileAsyncHttpResponseHandler(AppContext.getInstance().getApplicationContext()) {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            // On failure only the dialog is closed; ecgData and codes keep their previous values.
            LogUtil.e("get file error...");
            dismissCommonPostingDialog();
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {

            LogUtil.i("===" + file.getAbsolutePath());
            // The downloaded file path and the flag value 66 go to the native reader, which
            // returns lead info and samples together.
            ECGData data = new EcgJni().NativeReadEcgData(file.getAbsolutePath(), O_CREAT | O_RDWR);
            LeadInfo leadInfo = data.getLeadInfo();
            LogUtil.i("===" + leadInfo.getSampleRate());
            int sampleRate = leadInfo.getSampleRate();
            // Both labels show the values decoded from the file header.
            tv_param.setText("采样率:" + leadInfo.getSampleRate());
            tv_plus.setText("增益:" + leadInfo.getPlus());

            ecgViewer.setSampleRate(sampleRate);
            // codes is replaced on each success; at most 12 entries are taken, and out-of-range
            // table values become "NONE".
            codes = new ArrayList<>(12);
            for (int i = 0; i < 12 && i < leadInfo.getLeadTable().length; ++i) {
                int v = leadInfo.getLeadTable()[i];
                Log.i("Main List", "===" + data.getLeadInfo().getLeadTable()[i]);
                codes.add(leadName(v));
            }

            // Stored so resetPlus can redraw without downloading again.
            ecgData = data.getEcgData();
            ecgViewer.isDraw = false;

            ecgViewer.setECGDataFour(data.getEcgData(), codes);
            photoView.setImageBitmap(ecgViewer.getCacheBitmap());

            // The dialog closes only after the bitmap has been handed to the PhotoView.
            dismissCommonPostingDialog();

        }
    };

    /**
     * byte 转float
     */
    public static float byte2float(byte[] b, int index) {
        // Builds a little-endian 32-bit pattern and reinterprets it as an IEEE-754 float. Each
        // mask removes the sign extension left by the previous byte. Example: bytes 00 00 80 3F
        // give 0x3F800000 = 1.0f.
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    private static String leadName(int v) {
        // Indices outside LeadArray, including negatives, fall back to "NONE"; e.g. 11 gives "II"
        // and 25 gives "NONE".
        return (v >= 0 && v < LeadArray.length) ? LeadArray[v] : LeadArray[0];
    }

    public static short byteToShort(byte[] b) {
        // Little-endian: {0xF4, 0x01} gives 0x01F4 = 500. Values above 32767 come out negative
        // because of the short cast.
        byte b0 = b[0];
        byte b1 = b[1];
        return (short) ((b0 & 0xff) | (b1 & 0xff) << 8);
    }

}
