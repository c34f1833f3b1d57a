package com.belretro.im.imapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.ui.ecg.DDDiagnosisActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report to diagnose: its recording, drawn as EcgFileViewerActivity draws it, with the report's
 * conclusion and suggestion under it. The diagnose button opens DDDiagnosisActivity, whose saved
 * conclusion and suggestion then replace the ones shown. Extras: "ecgid", "conclusion", "sugest",
 * "status", "ddtype" and "robmsg" (the server's lock answer: robid, robtime, and the report's
 * conclusion and diagnose when the others are missing). Without "ddtype", a locked report is
 * saved as a follow-up diagnosis (2), any other as a check diagnosis (1).
 */
public class DDEcgViewerActivity extends EcgFileViewerActivity {
    private static final int REQUEST_DIAGNOSIS = 1;
    private JSONObject rob = new JSONObject();
    private String conclusion;
    private String sugest;
    private ArrayList<Integer> checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getStringExtra("robmsg") != null) {
            try {
                rob = new JSONObject(intent.getStringExtra("robmsg"));
            } catch (JSONException e) {
                rob = new JSONObject();
            }
        }
        conclusion = intent.hasExtra("conclusion") ? intent.getStringExtra("conclusion") : rob.optString("conclusion");
        sugest = intent.hasExtra("sugest") ? intent.getStringExtra("sugest") : rob.optString("diagnose");
        showReport();
        findViewById(R.id.ecg_dd_diagnose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent diagnosis = new Intent(DDEcgViewerActivity.this, DDDiagnosisActivity.class);
                diagnosis.putExtra("ecgid", getIntent().getStringExtra("ecgid"));
                diagnosis.putExtra("conclusion", conclusion);
                diagnosis.putExtra("sugest", sugest);
                if (checked != null) {
                    diagnosis.putIntegerArrayListExtra("positions", new ArrayList<Integer>(checked));
                }
                diagnosis.putExtra("robid", rob.optInt("robid"));
                diagnosis.putExtra("robtime", rob.optString("robtime"));
                diagnosis.putExtra("ddtype", getIntent().getIntExtra("ddtype", rob.has("robid") ? 2 : 1));
                startActivityForResult(diagnosis, REQUEST_DIAGNOSIS);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ecg_dd_viewer;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.ecg_dd_title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DIAGNOSIS && resultCode == RESULT_OK && data != null) {
            conclusion = data.getStringExtra("conclusion");
            sugest = data.getStringExtra("sugest");
            checked = data.getIntegerArrayListExtra("positions");
            showReport();
        }
    }

    private void showReport() {
        ((TextView) findViewById(R.id.ecg_dd_conclusion)).setText(getString(R.string.ecg_dd_conclusion, conclusion));
        ((TextView) findViewById(R.id.ecg_dd_sugest)).setText(getString(R.string.ecg_dd_sugest, sugest));
    }
}
