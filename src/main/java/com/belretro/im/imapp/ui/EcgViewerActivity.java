/*
 * Shows a recording in an EcgViewer declared in the layout inside a horizontal scroll view. Each
 * onResume sends a new request to a fixed ecgapi query, and the handler parses the JSON the same
 * way as the preview screen: one digit array per lead, names cut after 13 characters, scale from
 * the first lead. There is no progress dialog; parse errors and failures are only logged.
 */
package com.belretro.im.imapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.HorizontalScrollView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.widget.EcgViewer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgViewerActivity extends Activity {
    private static String TAG = EcgViewerActivity.class.getSimpleName();
    private EcgViewer ecgViewer;
    private HorizontalScrollView horizontalScrollView;
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_viewer);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
        // The viewer comes from the layout, so it draws itself instead of being shown through a
        // bitmap.
        ecgViewer = (EcgViewer) findViewById(R.id.ecgview);
    }

    JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray datas = response.getJSONArray("datas");
                ArrayList<JSONArray> d_arr=new ArrayList<>(12);
                ArrayList<String> code_arr=new ArrayList<>(12);
                for (int i = 0; i < datas.length(); ++i) {
                    JSONObject jobj=datas.getJSONObject(i);
                    String codename=jobj.getString("codename");
                    String scale=jobj.getString("scale");
                    // The unit is unused, but a missing key still raises JSONException and skips
                    // drawing.
                    jobj.getString("unit");
                    JSONArray jdata=jobj.getJSONArray("digits");

                    d_arr.add(jdata);
                    // Names of 13 characters or fewer add no entry, so names and data arrays can
                    // differ in count.
                    if(codename!=null&&codename.length()>13){
                        String subCodename=codename.substring(13);
                        code_arr.add(subCodename);
                    }
                    if(i==0){//缩放比例初始化
                        // Only the first lead's scale is applied.
                        ecgViewer.scale=Float.parseFloat(scale);
                    }
                }
                ecgViewer.setECGData(d_arr,code_arr);
            } catch (JSONException e) {
                LogUtil.v(TAG, "Parse Error....");

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtil.e(TAG, "mCurrentPage" + responseString);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Main", "==onResume==================");
        client = new AsyncHttpClient();
        // The query string is fixed and uses no intent data, so every resume requests the same
        // recording.
        String url = ACApi.getServerUrl() + "/service/index.php?i=1&j=1&c=home&a=ecgapi&doctorid=YOUR_DOCTOR_ID&reportid=YOUR_REPORT_ID";
        client.get(url, null, mHandler);
        // The widths are logged right after the request is sent, before the response arrives.
        Log.d("Main", "==onResume==================" + ecgViewer.getWidth() + "==" + ecgViewer.getMeasuredWidth());
    }

}
