/*
 * Downloads the PDF of the report named by the "ecgid" extra as soon as the activity is created.
 * The file is saved as "ecg_<ecgid>.pdf" in FileAccessor's file directory. On success the file
 * path is passed to UIHelper.doViewFilePrevieIntent and the activity finishes. On failure the
 * partial file is deleted and the HTTP status is shown in the state text.
 */
package com.belretro.im.imapp.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.util.UIHelper;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Downloads the PDF of report "ecgid" into the download directory and hands it to the system's
 * viewer (UIHelper.doViewFilePrevieIntent), then closes; a failed download stays on screen.
 */
public class DyEcgViewActivity extends ECSuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView state = (TextView) findViewById(R.id.ecg_pdf_state);
        String ecgid = getIntent().getStringExtra("ecgid");
        // Example: ecgid "123" gives "ecg_123.pdf", so downloading the same report again writes to
        // the same file name.
        File target = new File(FileAccessor.getFilePathName(), "ecg_" + ecgid + ".pdf");
        ACApi.getReportPdf(this, ecgid, new FileAsyncHttpResponseHandler(target) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                UIHelper.doViewFilePrevieIntent(DyEcgViewActivity.this, file.getAbsolutePath());
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deleting the file means that no partial download is left under the report's
                // name.
                file.delete();
                // The status code is formatted into ecg_pdf_failed, and the activity stays open so
                // the message can be seen.
                state.setText(getString(R.string.ecg_pdf_failed, statusCode));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ecg_pdf_view;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.ecg_pdf_title;
    }
}
