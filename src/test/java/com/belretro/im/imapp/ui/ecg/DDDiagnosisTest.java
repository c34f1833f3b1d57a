/*
 * Exercises diagnosing ECG reports against the stub server. A report is locked for a doctor
 * through ACApi, its viewer starts DDDiagnosisActivity for a result, and ticking dictionary rows
 * builds the conclusion that is saved and handed back. The helpers share these steps: a screen
 * counts as ready once its dictionary list holds 10 rows, saving is a click on text_right, and the
 * server's answers are read from shown alert dialogs. The second test walks through the save's
 * outcomes: no conclusion, a typed conclusion, a report locked by another doctor, and no server at
 * all.
 */
package com.belretro.im.imapp.ui.ecg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.ui.DDEcgViewerActivity;
import com.belretro.im.imapp.util.UIHelper;
import com.belretro.im.imapp.widget.SegmentedGroup;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Diagnosing a report: DDEcgViewerActivity, DDDiagnosisActivity and the stub server's reports. */
@RunWith(RobolectricTestRunner.class)
public class DDDiagnosisTest extends TestSupport {
    @Before
    public void setUp() throws Exception {
        // Each test runs logged in as the doctor, user 1001.
        loginAs("doctor");
    }

    private static DDDiagnosisActivity diagnose(Intent intent) throws Exception {
        final DDDiagnosisActivity a = Robolectric.buildActivity(DDDiagnosisActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ten rows means the dictionary has loaded; every screen here is used only after
                // this wait.
                return ((ListView) a.findViewById(R.id.dictlist)).getAdapter().getCount() == 10;
            }
        });
        return a;
    }

    private static void tickAndSave(DDDiagnosisActivity a, int... rows) {
        ListView list = (ListView) a.findViewById(R.id.dictlist);
        for (int row : rows) {
            // performItemClick with a null view ticks each given row in turn; with no rows the
            // save runs with nothing ticked.
            list.performItemClick(null, row, row);
        }
        // The save follows the ticks, so the conclusion it sends already holds them.
        a.findViewById(R.id.text_right).performClick();
    }

    /** Waits for an alert with this message among the shown dialogs; a timeout lists what they said. */
    private static void waitDialog(final String message) throws Exception {
        final List<String> said = new ArrayList<>();
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The list is rebuilt on every poll so a timeout reports only the dialogs seen
                    // at the last check; dialogs that are not alerts are listed by class name.
                    said.clear();
                    for (Dialog d : ShadowDialog.getShownDialogs()) {
                        said.add(d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage())
                                : d.getClass().getSimpleName());
                    }
                    return said.contains(message);
                }
            });
        } catch (AssertionError e) {
            // The timeout's AssertionError is replaced by one naming the awaited message and what
            // was shown instead.
            throw new AssertionError("no dialog \"" + message + "\" among " + said);
        }
    }

    private static JSONObject lock(String id, String doctor) throws Exception {
        final JSONObject[] rob = new JSONObject[1];
        ACApi.lockRobReport(RuntimeEnvironment.getApplication(), id, doctor, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a success fills the array, so a lock answered with an error times out in
                // waitFor.
                rob[0] = response;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rob[0] != null;
            }
        });
        return rob[0];
    }

    @Test
    public void lockedReportIsDiagnosedAndTheViewerShowsTheSavedResult() throws Exception {
        // Doctor 1001 locks report 10001004, and the answer's JSON and status are passed to the
        // viewer.
        JSONObject rob = lock("10001004", "1001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.startChattingDDEcgViewAction(host, "10001004", rob.toString(), rob.getString("status"));
        final DDEcgViewerActivity viewer = Robolectric.buildActivity(DDEcgViewerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The viewer is ready once its parameter label shows the sampling rate of 250.
                return text(viewer, R.id.tv_parameter).equals("采样率:250");
            }
        });
        viewer.findViewById(R.id.ecg_dd_diagnose).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(viewer).getNextStartedActivityForResult();
        // The diagnose button starts DDDiagnosisActivity for a result with ddtype 2.
        assertEquals(2, asked.intent.getIntExtra("ddtype", 0));

        final DDDiagnosisActivity d = diagnose(asked.intent);
        SegmentedGroup classes = (SegmentedGroup) d.findViewById(R.id.segmentedview2);
        assertEquals(4, classes.getChildCount());
        // Choosing the third of the four classes scrolls the dictionary to that class's first row,
        // position 6.
        classes.getChildAt(2).performClick();
        idle();
        assertEquals(6, ((ListView) d.findViewById(R.id.dictlist)).getFirstVisiblePosition());
        tickAndSave(d, 2, 7);
        // Rows 2 and 7 are numbered in the order ticked to build the conclusion.
        assertEquals("1、窦性心动过缓\n2、室性早搏\n", ((EditText) d.findViewById(R.id.ed_diagnosis)).getText().toString());
        waitFinishing(d);
        // The result is handed back by hand, and the viewer shows the advice that matches the
        // ticked rows.
        shadowOf(viewer).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("建议：1、结合临床，必要时动态心电图检查\n2、建议动态心电图检查\n",
                text(viewer, R.id.ecg_dd_sugest));

        // A conclusion and no ticks: the ticks come from the server. A screen left before they
        // came, or destroyed once the next is open, leaves them alone.
        Intent again = new Intent(viewer, DDDiagnosisActivity.class).putExtra("ecgid", "10001004")
                .putExtra("conclusion", "1、窦性心动过缓\n2、室性早搏\n");
        Robolectric.buildActivity(DDDiagnosisActivity.class, again).setup().destroy();
        // About a second of idling lets the destroyed screen's request come back while it has no
        // screen.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        ActivityController<DDDiagnosisActivity> old = Robolectric.buildActivity(DDDiagnosisActivity.class, again).setup();
        diagnose(again);
        // The first screen is destroyed while the second is open, and the static positions must
        // still end up as rows 2 and 7.
        old.destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DDDiagnosisActivity.positions.equals(Arrays.asList(2, 7));
            }
        });
    }

    @Test
    public void saveNeedsAConclusionAndShowsTheServersRefusal() throws Exception {
        Intent check = new Intent(RuntimeEnvironment.getApplication(), DDDiagnosisActivity.class)
                .putExtra("ecgid", "10001000").putExtra("ddtype", 1);
        final DDDiagnosisActivity a = diagnose(check);
        // Nothing ticked and nothing typed means no conclusion, so the save stops with a prompt.
        tickAndSave(a);
        waitDialog("请输入结论...");
        // Ticking row 0 on the same screen then saves, closes it, and returns 1、窦性心律 as the
        // conclusion.
        tickAndSave(a, 0);
        waitFinishing(a);
        assertEquals("1、窦性心律\n", shadowOf(a).getResultIntent().getStringExtra("conclusion"));

        // A conclusion typed by hand, with no row ticked, is what the report saves.
        DDDiagnosisActivity typed = diagnose(check);
        ((EditText) typed.findViewById(R.id.ed_diagnosis)).setText("窦性心律不齐");
        tickAndSave(typed);
        waitFinishing(typed);

        // Doctor 1003 now holds 10001003, so the save by the logged-in doctor 1001 is refused with
        // the lock message.
        lock("10001003", "1003");
        tickAndSave(diagnose(new Intent(RuntimeEnvironment.getApplication(), DDDiagnosisActivity.class)
                .putExtra("ecgid", "10001003").putExtra("ddtype", 2)), 0);
        waitDialog("报告已被其他医生锁定");

        // With no answer from the server, the save says it failed (after the client's retries,
        // 1.5 s apart).
        server.stop();
        tickAndSave(diagnose(check), 0);
        // The five-second sleep outlasts the client's retries before the failure dialog is looked
        // for.
        Thread.sleep(5000);
        waitDialog("保存失败！");
    }
}
