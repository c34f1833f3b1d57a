/*
 * Lists the server's reports of one type, read from the intent extra "type" (1 when absent).
 * onCreate wires an inner adapter over the shared reports list and an empty view; onResume fetches
 * the list again every time the screen returns, so changes made in the viewer show up on return.
 * The empty view's text tells "no reports" apart from "loading failed", since it only appears when
 * the list is empty. A tap passes the report, its id and the same type on to UIHelper.
 */
package com.belretro.im.imapp.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.Report;
import com.belretro.im.imapp.util.UIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reports of one type (extra "type"), fetched again each time the screen shows.
 * A row gives the patient, the date and the conclusion (or that it waits for one); a tap opens
 * the report in DDEcgViewerActivity to be diagnosed as that type.
 */
public class DDEcgListActivity extends ECSuperActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared by the adapter, the click handler and the refill in onResume; only its contents
     * change.
     */
    private final List<Report> reports = new ArrayList<Report>();
    private int type;
    private TextView emptyView;
    private ReportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extra falls back to type 1, and the same value is later passed to the viewer.
        type = getIntent().getIntExtra("type", 1);
        ListView list = (ListView) findViewById(R.id.ecg_dd_list);
        emptyView = (TextView) findViewById(R.id.ecg_dd_list_empty);
        // The list shows this TextView whenever the adapter count is 0, so its text doubles as the
        // load status.
        list.setEmptyView(emptyView);
        adapter = new ReportAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate so the list is fetched on first show and again on
        // each return.
        ACApi.getReports(this, type, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                reports.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        reports.add(Report.parse(response.getJSONObject(i)));
                    }
                    // Set only after the whole array parsed; the text is seen only if that array
                    // was empty.
                    emptyView.setText(R.string.ecg_list_empty);
                } catch (JSONException e) {
                    // A parse error drops the rows parsed so far, so the list is either complete
                    // or empty; e.g. with three elements and the second malformed, the first is
                    // removed too and the failed text shows.
                    reports.clear();
                    emptyView.setText(R.string.ecg_list_failed);
                }
                // Runs after both outcomes so the list reflects the cleared or refilled data.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Rows from an earlier load stay in place; the failed text only becomes visible if
                // the list was already empty.
                emptyView.setText(R.string.ecg_list_failed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                emptyView.setText(R.string.ecg_list_failed);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ecg_dd_list;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.ecg_list_title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Report report = reports.get(position);
        UIHelper.startCheckReportDDEcgViewAction(this, report, report.getId(), type);
    }

    private class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; nothing here relies on a stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused through convertView.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // The first line shows the patient name, two spaces and the date; an empty conclusion
            // shows the waiting text in its place.
            Report report = reports.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(report.getUsername() + "  " + report.getDate());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(report.getConclusion().isEmpty()
                    ? getString(R.string.ecg_list_waiting) : report.getConclusion());
            return convertView;
        }
    }
}
