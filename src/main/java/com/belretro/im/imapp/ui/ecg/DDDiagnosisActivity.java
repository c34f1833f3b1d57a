/*
 * Lets a user tick diagnosis items in a dictionary list, turns the ticks into numbered conclusion
 * and suggestion text, and saves both to the server. The dictionary comes from a cached app
 * property or, when that is empty, from a getDiagnosis request whose handler fills the cache,
 * builds the group buttons and refreshes the list. Ticked rows are kept in the static positions
 * list, which the adapter reads to draw check marks and which the server may refill from items
 * saved earlier. Saving sends the ticked items as a batch, then posts a report, and only a reply
 * status of "0" returns the texts and positions to the caller and closes the screen.
 */
package com.belretro.im.imapp.ui.ecg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.ExamineDict;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.view.TopBarView;
import com.belretro.im.imapp.util.ACLog;
import com.belretro.im.imapp.util.DialogHelp;
import com.belretro.im.imapp.util.StringUtils;
import com.belretro.im.imapp.util.UIHelper;
import com.belretro.im.imapp.widget.SegmentedGroup;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDDiagnosisActivity extends ECSuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Indices into examineDicts of the ticked rows, in the order they were added, which also sets
     * the numbering of the conclusion text. onCreate replaces it with the caller's list, or with a
     * new empty list when none was passed.
     */
    public static ArrayList<Integer> positions = new ArrayList<>();
    private EditText conclusion, sugest;
    private TopBarView mTopBarView;
    private RadioButton rb_conclusion, rb_sugest;
    private SegmentedGroup segmentedGroup;
    /**
     * 1 shows the conclusion editor and 2 shows the suggestion editor; changeSegment reads it.
     */
    private int currentseg = 1;
    private DDDiagnosisAdapter mAdapter;
    private ListView dictlistview;
    private List<ExamineDict> examineDicts;
    private Context context;
    /**
     * Record id from the ecgid extra, used as the report id, as the rid of every batch item and to
     * fetch the saved ticks.
     */
    private String ddecgid;
    /**
     * Defaults to 0 when the caller passes no robid; saveConclusion sends it as sourcemsgid.
     */
    private int robid;
    /**
     * Conclusion text from the intent, later rebuilt on every tick. A non-empty value with nothing
     * ticked makes findChecked ask the server for the saved ticks.
     */
    private String constr = "", robtime;
    private String sugstr = "";
    /**
     * Maps each examclass to the list index where its run of rows starts; the group buttons read
     * it to scroll the list.
     */
    private Map<String, Integer> keymap = new HashMap<String, Integer>();
    /**
     * Picks the save call for the top bar button: 1 uses saveCheckConclusion and 2 uses
     * saveConclusion.
     */
    private int ddType = 1;
    /**
     * Receives the dictionary array from getDiagnosis. The raw text is stored as the examineDict
     * property before parsing, so later launches read it from the cache and send no request.
     */
    JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            dismissCommonPostingDialog();
            try {

                ACLog.logv("==onSuccess" + response);
                AppContext.getInstance().setProperty("examineDict", response.toString());
                LogUtil.v("ExamineDict:" + response.length());
                // The list is cleared and refilled rather than replaced because the adapter holds
                // this same list object. A missing field or a non-integer serialno throws
                // JSONException and leaves only the rows read so far.
                examineDicts.clear();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                    ExamineDict examineDict = new ExamineDict();
                    examineDict.setExamname(jsonObject.getString("examname"));
                    examineDict.setDiagnosis(jsonObject.getString("diagnosis"));
                    examineDict.setExamcode(jsonObject.getString("examcode"));
                    examineDict.setExamclass(jsonObject.getString("examclass"));
                    examineDict.setSerialno(jsonObject.getInt("serialno"));
                    LogUtil.i("serialno" + examineDict.getSerialno());
                    examineDicts.add(examineDict);

                }

                findChecked();
                //分组
                setKeyMap();
                mAdapter.notifyDataSetChanged();
                //勾选已选的中类诊断
                findChecked();

            } catch (JSONException e) {
                ACLog.logv("Parse Error....");

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // On failure only the dialog is closed, so the list stays empty and no group buttons
            // are built.
            ACLog.logv("onFailure" + responseString);
            dismissCommonPostingDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            dismissCommonPostingDialog();
        }
    };
    /**
     * Handles the reply of both report saves. msg is read before status, so a reply lacking either
     * field lands in the catch and shows the save-failed dialog, the same as a failed request, and
     * the screen stays open.
     */
    JsonHttpResponseHandler robhandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            ACLog.logv("==res" + response);
            dismissCommonPostingDialog();
            try {
                String msg = response.getString("msg");
                if (response.getString("status").equals("0")) {
                    Intent intent = new Intent();
                    intent.putExtra("conclusion", conclusion.getText().toString());
                    intent.putExtra("sugest", sugest.getText().toString());
                    intent.putIntegerArrayListExtra("positions", positions);
                    setResult(RESULT_OK, intent);
                    LogUtil.i("===保存诊断===");
                    finish();
                } else {
                    // Any status other than "0" shows the server's own msg and keeps the screen
                    // open for another try.
                    showMessage(msg);
                }

            } catch (JSONException e) {
                showMessage("保存失败！");
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ACLog.logv("mCurrentPage" + responseString);
            dismissCommonPostingDialog();
            showMessage("保存失败！");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            dismissCommonPostingDialog();
            showMessage("保存失败！");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        examineDicts = new ArrayList<>();
        Intent intent = getIntent();
        // The caller's list replaces the static one; a missing extra gives null, which is handled
        // just below.
        positions = intent.getIntegerArrayListExtra("positions");
        constr = intent.getStringExtra("conclusion");
        sugstr = intent.getStringExtra("sugest");
        ddecgid = intent.getStringExtra("ecgid");
        robid = intent.getIntExtra("robid", 0);
        robtime = intent.getStringExtra("robtime");
        ddType = intent.getIntExtra("ddtype", 1);
        if (positions == null) {
            positions = new ArrayList<>();
        }
        LogUtil.v("constr:" + constr + "sugstr:" + sugstr);
        // initView must run before the dictionary is loaded, because setKeyMap, the adapter
        // refresh and the click listeners below use the list view and adapter it creates.
        initView();
        // A cached dictionary from an earlier fetch is parsed here with no request, and
        // getDiagnosis is called only when the property is empty.
        String examineDict = AppContext.getInstance().getProperty("examineDict");
        if (!StringUtils.isEmpty(examineDict)) {
            LogUtil.v("ExamineDict:" + examineDict);
            try {
                JSONArray jsonArray = new JSONArray(examineDict);
                LogUtil.v("ExamineDict:" + jsonArray.length());
                examineDicts.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ExamineDict dict = new ExamineDict();
                    dict.setExamname(jsonObject.getString("examname"));
                    dict.setDiagnosis(jsonObject.getString("diagnosis"));
                    dict.setExamcode(jsonObject.getString("examcode"));
                    dict.setExamclass(jsonObject.getString("examclass"));
                    dict.setSerialno(jsonObject.getInt("serialno"));
                    examineDicts.add(dict);
                }
                LogUtil.v("ExamineDict:" + examineDicts.size());
                setKeyMap();
                mAdapter.notifyDataSetChanged();
                findChecked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The dialog stays up until one of handler's callbacks closes it.
            showCommonProcessDialog("请稍等。。。");
            ACApi.getDiagnosis(this, handler);
        }

        mTopBarView = getTopBarView();
        String actionBtn = getString(R.string.save);
        mTopBarView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.top_barview_color_pop)));
        // The top bar gets a back button and a save text, and its clicks arrive in onClick through
        // the listener passed here.
        mTopBarView.setTopBarToStatus(1, R.drawable.header_btn_back, R.color.top_barview_color_pop,
                null, actionBtn, getString(R.string.title_diagnosis), null, this);


    }


    /**
     * Builds one group button per examclass. Rows are taken to be grouped by class: a class is
     * recorded at row i only when it differs from the class of the row before. For classes
     * A,A,B,B,C the map becomes A→0, B→2, C→4. If a class comes back in a later run, put
     * overwrites its start with the later index.
     */
    private void setKeyMap() {
        // A new map on each call, so starts from an earlier dictionary are dropped.
        keymap = new HashMap<>();
        if (examineDicts.size() > 0) {
            //按钮分组
            String ptext = "";
            for (int i = 0; i < examineDicts.size(); i++) {
                String keyclass = examineDicts.get(i).getExamclass();

                if (i == 0) {
                    keymap.put(keyclass, 0);
                } else {
                    if (!ptext.equals(keyclass)) {
                        keymap.put(keyclass, i);
                    }
                }
                ptext = keyclass;
            }
            LogUtil.i("keymap:" + keymap.size());
            // 通过ArrayList构造函数把map.entrySet()转换成list
            List<Map.Entry<String, Integer>> ids = new ArrayList<Map.Entry<String, Integer>>(keymap.entrySet());
            // 通过比较器实现比较排序
            Collections.sort(ids, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> mapping1, Map.Entry<String, Integer> mapping2) {
                    return mapping1.getValue() - mapping2.getValue();
                }
            });


            SegmentedGroup segmented2 = (SegmentedGroup) findViewById(R.id.segmentedview2);
            for (int i = 0; i < ids.size(); i++) {
                Map.Entry<String, Integer> ent = ids.get(i);
                RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
                radioButton.setText(ent.getKey());
                // The tag is the button's place in the sorted order, starting at 0, and is only
                // range-checked below.
                radioButton.setTag(i);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keymap.size() > 0 && (int) (v.getTag()) >= 0 && ((int) v.getTag()) <= keymap.size() && v instanceof RadioButton) {
                            RadioButton radioButton = (RadioButton) v;
                            String rb_text = radioButton.getText().toString();
                            // The scroll target comes from the button's text, which is the
                            // examclass key. In the example above, pressing C scrolls the list to
                            // row 4.
                            int postion = keymap.get(rb_text);
                            dictlistview.setSelection(postion);

                        }


                    }
                });
                segmented2.addView(radioButton);
            }

            segmented2.updateBackground();
        }


    }

    private void initView() {
        dictlistview = (ListView) findViewById(R.id.dictlist);
        mAdapter = new DDDiagnosisAdapter(this, examineDicts, positions);
        dictlistview.setAdapter(mAdapter);
        dictlistview.setOnItemClickListener(this);
        conclusion = (EditText) findViewById(R.id.ed_diagnosis);
        conclusion.setText(constr);
        sugest = (EditText) findViewById(R.id.ed_sugest);
        sugest.setText(sugstr);
        // The suggestion editor starts hidden to match currentseg 1.
        sugest.setVisibility(View.GONE);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedview);
        rb_conclusion = (RadioButton) segmentedGroup.findViewById(R.id.rb_con);
        rb_sugest = (RadioButton) segmentedGroup.findViewById(R.id.rb_sug);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int fullwidth = wm.getDefaultDisplay().getWidth();
        // Each of the two tab buttons gets half the screen width less 20 px; a 1080 px wide screen
        // gives (1080 - 20) / 2 = 530 px each.
        int rb_width = (fullwidth - 20) / 2;
        rb_conclusion.getLayoutParams().width = rb_width;
        rb_sugest.getLayoutParams().width = rb_width;
        currentseg = 1;
        rb_conclusion.setChecked(true);
        segmentedGroup.setOnClickListener(this);
        rb_conclusion.setOnClickListener(this);
        rb_sugest.setOnClickListener(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // positions is static, so it is emptied and dropped here to keep one launch's selection
        // out of the next, unless a newer screen has already put its own list there. The adapter
        // refers to this same list and sees it emptied too.
        if (positions != null && positions == mAdapter.positions) {
            positions.clear();
            positions = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dddiagnosis;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diagnosis_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The menu save always uses saveConclusion, whatever ddType is. An empty conclusion
            // shows a prompt and sends nothing.
            case R.id.public_menu_save_diagnosis:
                if (!StringUtils.isEmpty(conclusion.getText().toString())) {
                    showCommonProcessDialog("正在保存，请稍等...");
                    saveConclusion();
                } else {
                    showMessage("请输入结论...");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Rebuilds both texts from the ticks, numbered in tick order. Ticking row 3 and then row 0
     * gives "1、" plus row 3's examname, a newline, then "2、" plus row 0's examname; the suggestion
     * uses each row's diagnosis the same way. Typed edits in either editor are overwritten on
     * every tick, and with no ticks or an empty dictionary both editors are cleared.
     */
    private void changeonclusion() {
        constr = "";
        sugstr = "";
        if (positions.size() > 0) {
            if (examineDicts.size() > 0) {
                for (int i = 0; i < positions.size(); i++) {
                    ExamineDict examineDict = examineDicts.get(positions.get(i));
                    constr = constr + (i + 1) + "、" + examineDict.getExamname() + "\n";
                    sugstr = sugstr + (i + 1) + "、" + examineDict.getDiagnosis() + "\n";
                }
            }
        }
        conclusion.setText(constr);
        sugest.setText(sugstr);
    }

    /**
     * Toggles the tapped row in positions, then redraws the check marks and rebuilds the texts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i("position" + position + "==" + id);
        if (mAdapter != null && mAdapter.getItem(position) != null) {
            if (positions.contains(position)) {
                // The cast to Object makes remove drop the value rather than the element at that
                // index. Without it, untapping row 5 while only two rows are ticked would throw
                // IndexOutOfBoundsException.
                positions.remove((Object) position);
            } else {
                positions.add(position);
            }

            mAdapter.notifyDataSetChanged();
            changeonclusion();

        }

    }

    @Override
    public void onClick(View v) {
        LogUtil.i("tag:" + v + " " + v.getId());
        switch (v.getId()) {
            case R.id.rb_con:
                currentseg = 1;
                changeSegment();
                break;
            case R.id.rb_sug:
                currentseg = 2;
                changeSegment();
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_right:
                // Saving needs a non-empty conclusion. The progress dialog shown here is closed by
                // robhandler.
                if (!StringUtils.isEmpty(conclusion.getText().toString())) {
                    showCommonProcessDialog("正在保存，请稍等...");
                    LogUtil.e("ddType" + ddType);
                    if (ddType == 1) {
                        saveCheckConclusion();
                    }

                    if (ddType == 2) {
                        saveConclusion();
                    }

                } else {
                    UIHelper.showMessage(context, "请输入结论...");
                }
                break;

        }

    }

    /**
     * Keeps the checked tab in step with whichever editor is visible.
     */
    private void changeSegment() {
        if (currentseg == 1) {
            sugest.setVisibility(View.GONE);
            conclusion.setVisibility(View.VISIBLE);
            rb_conclusion.setChecked(true);
        } else {
            sugest.setVisibility(View.VISIBLE);
            conclusion.setVisibility(View.GONE);
            rb_sugest.setChecked(true);
        }
    }

    /**
     * 保存初筛诊断
     */
    private void saveCheckConclusion() {
        LogUtil.e("==" + ddecgid);
        // addBatch only starts the batch request and returns without waiting, so the report
        // request below goes out right after it.
        addBatch();
        // Both report times share this one local timestamp.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        JSONObject conclusionstr = new JSONObject();
        // The check report is signed with the logged-in user's uid and name.
        User user = AppContext.getInstance().getLoginUser();
        try {
            conclusionstr.put("id", ddecgid);
            JSONObject report = new JSONObject();

            report.put("checkidouter", user.getUid());
            report.put("checkuserouter", user.getName());
            report.put("diagnose", sugest.getText().toString());
            report.put("diagnosetime", date);
            report.put("conclusion", conclusion.getText().toString());
            report.put("conclusiontime", date);
            conclusionstr.put("report", report);


        } catch (JSONException e) {
            LogUtil.e("e" + e.toString());
        }
        ACApi.reportCheckRobSave(this, conclusionstr.toString(), robhandler);


    }

    /**
     * 保存复诊诊断
     */
    private void saveConclusion() {
        LogUtil.i("==" + ddecgid);
        addBatch();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        JSONObject conclusionstr = new JSONObject();
        try {
            // The report is posted with the record id and the rob id and time taken from the
            // intent.
            conclusionstr.put("id", ddecgid);
            conclusionstr.put("invalid", "0");
            conclusionstr.put("sourcemsgid", robid);
            JSONObject report = new JSONObject();
            report.put("invalid", "0");
            report.put("startpos", 0);
            report.put("status", "1");
            report.put("distributetime", robtime);
            report.put("doctorid", "c3beb5f388ea45199e1db9d2a1d5c929");
            report.put("doctorname", "分析员mini");
            report.put("islock", "c3beb5f388ea45199e1db9d2a1d5c929");
            report.put("diagnose", sugest.getText().toString());
            report.put("diagnosetime", date);
            report.put("conclusion", conclusion.getText().toString());
            report.put("conclusiontime", date);
            conclusionstr.put("report", report);


        } catch (JSONException e) {
            LogUtil.e("e" + e.toString());
        }
        // The reply goes to robhandler, the same handler the check save uses.
        ACApi.reportrobSave(this, conclusionstr.toString(), robhandler);

    }

    /**
     * Only logs the batch reply; neither success nor failure changes the report save or the
     * closing of the screen.
     */
    AsyncHttpResponseHandler batchhandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable throwable) {
            ACLog.logv("==batchhandler onFailure" + (responseBody == null ? "" : new String(responseBody)));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            ACLog.logv("==batchhandler onSuccess" + new String(responseBody));

        }


    };

    /**
     * 上传已选的诊断项
     */
    private void addBatch() {


        JSONArray jsonArray = new JSONArray();

        if (positions != null) {
            if (positions.size() > 0) {
                for (int i = 0; i < positions.size(); i++) {
                    // Each entry in positions must be a row index of the current examineDicts.
                    ExamineDict examineDict = examineDicts.get(positions.get(i));
                    LogUtil.i("getSerialno" + examineDict.getSerialno());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("rid", ddecgid);
                        jsonObject.put("examcode", examineDict.getExamcode());
                        jsonObject.put("examname", examineDict.getExamname());
                        jsonObject.put("diagnosis", examineDict.getDiagnosis());
                        jsonObject.put("serialno", examineDict.getSerialno());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        LogUtil.e("jsonerr:" + e.toString());

                    }

                }

            }
        }
        String jsonstr = jsonArray.toString();
        LogUtil.i("jsonstr" + jsonstr);
        ACApi.addBatch(this, ddecgid, jsonstr, batchhandler);
    }

    /**
     * Shows msg in a dialog whose button only writes a log line.
     */
    private void showMessage(String msg) {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogUtil.i("onclick...");
            }
        };
        DialogHelp.getMessageDialog(this, msg, dialogListener).show();
    }

    /**
     * Refills positions from the items the server has saved for this record.
     */
    JsonHttpResponseHandler checkedhandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            ACLog.logv("==res" + response);

            try {
                int len = response.length();
                if (len > 0 && !isDestroyed()) {
                    // The selection is replaced only when the server returns at least one item to
                    // a screen still open. An empty array or a failed request leaves positions as
                    // it was.
                    positions.clear();
                    for (int i = 0; i < len; i++) {
                        int serialno = response.getJSONObject(i).getInt("serialno");
                        // serialno is read as a 1-based row number, so serialno 3 ticks row 2.
                        // This matches the right row only while row i of the dictionary has
                        // serialno i + 1.
                        Integer object = serialno - 1;
                        positions.add(object);
                    }
                    // changeonclusion is not called here, so the editors keep the conclusion text
                    // that came in with the intent.
                    mAdapter.notifyDataSetChanged();
                }


            } catch (JSONException e) {
                showMessage("保存失败！");
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failed fetch is only logged and leaves positions as it was.
            ACLog.logv("onFailure" + responseString);

        }
    };

    private void findChecked() {

        // Asks the server for the saved selection only when the screen is still open, nothing is
        // ticked yet but a conclusion text came in. A non-empty positions list is never replaced
        // from here.
        if (!isDestroyed() && positions.size() == 0 && !StringUtils.isEmpty(constr)) {
            LogUtil.i("findChecked======");
            ACApi.getCheckedExam(this, ddecgid, checkedhandler);
        }
        LogUtil.i("findChecked======findChecked=====");

    }
}
