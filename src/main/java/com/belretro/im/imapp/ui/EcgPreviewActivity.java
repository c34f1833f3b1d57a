/*
 * Fetches a recording as JSON and draws it into an EcgViewer bitmap shown in a zoomable PhotoView.
 * Each onResume creates a new client, opens a progress dialog and requests the recording named by
 * the "ecgid" extra. The success handler collects one digit array and one name per lead, takes the
 * scale from the first lead, draws and shows the bitmap. Every handler path closes the dialog,
 * which this class keeps in its own field through overridden dialog methods.
 */
package com.belretro.im.imapp.ui;

import android.os.Bundle;
import android.util.Log;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.photoview.PhotoView;
import com.belretro.im.imapp.widget.EcgViewer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgPreviewActivity extends ECSuperActivity {
    private PhotoView photoView;
    private EcgViewer ecgViewer;
    /**
     * The only dialog instance; showCommonProcessDialog replaces it and dismissCommonPostingDialog
     * clears it.
     */
    private ECProgressDialog mPostingdialog;
    private AsyncHttpClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoView = (PhotoView) findViewById(R.id.photoview);
        ecgViewer = new EcgViewer(this);
        photoView.getLayoutParams().width=ecgViewer.getViewWidth();
        photoView.setImageBitmap(ecgViewer.getCacheBitmap());
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_ecg_preview;
    }

    @Override
    protected void onResume() {
        super.onResume();
        client = new AsyncHttpClient();
        // getExtras() returns null when the intent carries no extras, so this line needs extras to
        // be present.
        String ecgid = getIntent().getExtras().getString("ecgid");
        showCommonProcessDialog("");
        String url = ACApi.getServerUrl() + "/app/index.php?i=2&c=home&a=xmlecgapi&id="+ecgid;
        LogUtil.i("xml " + url);
        // The request runs on every resume, so returning to the screen reloads and redraws the
        // recording.
        client.get(url, null, mHandler);
    }
    JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.v("Main", "mCurrentPage" + response);
            try {
                // Closed before parsing, so the dialog is gone even when parsing throws.
                dismissCommonPostingDialog();
                JSONArray datas = response.getJSONArray("datas");
                ArrayList<JSONArray> d_arr=new ArrayList<>(12);
                ArrayList<String> code_arr=new ArrayList<>(12);
                for (int i = 0; i < datas.length(); ++i) {
                    JSONObject jobj=datas.getJSONObject(i);
                    String codename=jobj.getString("codename");
                    String scale=jobj.getString("scale");
                    // The unit value is discarded, but getString still throws JSONException when
                    // the key is missing, which skips drawing.
                    jobj.getString("unit");
                    JSONArray jdata=jobj.getJSONArray("digits");

                    d_arr.add(jdata);
                    // Only the part after the first 13 characters is kept; shorter names add
                    // nothing, so code_arr can be shorter than d_arr.
                    if(codename!=null&&codename.length()>13){
                        String subCodename=codename.substring(13);
                        code_arr.add(subCodename);
                    }
                    // Only the first lead's scale is applied to the viewer.
                    if(i==0){//缩放比例初始化
                        ecgViewer.scale=Float.parseFloat(scale);
                    }
                }
                ecgViewer.setECGData(d_arr,code_arr);
                photoView.setImageBitmap(ecgViewer.getCacheBitmap());
            } catch (JSONException e) {
                dismissCommonPostingDialog();
                Log.v("Main", "Parse Error....");

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.v("Main", "mCurrentPage" + responseString);
            dismissCommonPostingDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            dismissCommonPostingDialog();
        }
    };

    @Override
    public void showCommonProcessDialog(String tips) {
        // The tips text is ignored; any earlier dialog is closed first so only one is ever held.
        dismissCommonPostingDialog();
        this.mPostingdialog = new ECProgressDialog(this, R.string.progress_common);
        this.mPostingdialog.show();
    }

    @Override
    public void dismissCommonPostingDialog() {
        // A dialog that exists but is not showing is neither dismissed nor released.
        if (this.mPostingdialog != null && this.mPostingdialog.isShowing()) {
            this.mPostingdialog.dismiss();
            this.mPostingdialog = null;
        }
    }
}
