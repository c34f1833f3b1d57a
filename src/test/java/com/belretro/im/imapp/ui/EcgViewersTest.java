/*
 * Opens each ECG screen against the stub server and checks what it draws or starts. open builds an
 * activity with one Integer or String extra, shown renders the photoview into a bitmap, and
 * twelveLeads scans that bitmap for ink along each of the twelve trace baselines. The tests cover
 * the file viewer and its gain switch, the preview and service viewers with odd-length input, and
 * the PDF report handoff with its 404 message. They also cover the diagnosis report list, and how
 * screens react to unknown ids and to a stopped server.
 */
package com.belretro.im.imapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.ui.discover.DDEcgListActivity;
import com.belretro.im.imapp.widget.EcgViewer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The ECG screens, drawing the stub server's recordings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcgViewersTest extends TestSupport {
    private static <T extends Activity> T open(Class<T> type, String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Any value that is not an Integer is cast to String, so callers may pass only those two
        // types.
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether each of the 12 traces runs along its baseline (EcgViewer: 2.5 of 32 cells apart). */
    private static boolean twelveLeads(Bitmap b) {
        // The height is split into 32 cells, and lead n's baseline lies ((11 − n) × 2.5 + 2) cells
        // above the bottom. With a 640-pixel height (20-pixel cells), lead 0 sits at y = 50 and
        // lead 11 at y = 600.
        float cell = b.getHeight() / 32f;
        int[] row = new int[b.getWidth()];
        for (int lead = 0; lead < 12; lead++) {
            int base = Math.round(b.getHeight() - ((11 - lead) * 2.5f + 2) * cell);
            int ink = 0;
            // Each lead's band runs half a cell above and below its baseline. x starts six cells
            // in, so the area left of the traces is not counted.
            for (int y = base - (int) (cell / 2); y <= base + cell / 2; y++) {
                b.getPixels(row, 0, row.length, 0, y, row.length, 1);
                for (int x = (int) (6 * cell); x < row.length; x++) {
                    // A pixel counts as ink when it is mostly opaque with low red and low blue,
                    // which passes dark or green strokes and rejects a white background.
                    if (Color.alpha(row[x]) > 40 && Color.red(row[x]) < 90 && Color.blue(row[x]) < 90) {
                        ink++;
                    }
                }
            }
            // The ink count sums over every row of the band, and it must reach a quarter of the
            // width for the lead to count as drawn.
            if (ink < row.length / 4) {
                return false;
            }
        }
        return true;
    }

    private static Bitmap shown(Activity a) {
        View v = a.findViewById(R.id.photoview);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void fileViewerDrawsTheDownloadedRecordingAndRedrawsAtEachGain() throws Exception {
        final EcgFileViewerActivity a = open(EcgFileViewerActivity.class, "ecgid", "10001000");
        final TextView rate = (TextView) a.findViewById(R.id.tv_parameter);
        // The rate label changes only once the downloaded recording has been read, so the bitmap
        // is sampled after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rate.getText().toString().equals("采样率:250");
            }
        });
        TextView gain = (TextView) a.findViewById(R.id.tv_plus);
        assertEquals("增益:10", gain.getText().toString());
        Bitmap at10 = shown(a);
        assertTrue(twelveLeads(at10));
        a.findViewById(R.id.tv_plus20).performClick();
        assertEquals("增益:20", gain.getText().toString());
        // The redraw at gain 20 must differ from the gain-10 image and still show all twelve
        // traces.
        assertFalse(shown(a).sameAs(at10));
        assertTrue(twelveLeads(shown(a)));
    }

    @Test
    public void previewAndServiceViewerDrawTheJsonRecordings() throws Exception {
        final Activity preview = open(EcgPreviewActivity.class, "ecgid", "10001003");
        // EcgViewerActivity is opened with an empty extra key and value, so it gets no ecg id. Its
        // viewer exposes the drawn image through getCacheBitmap.
        final EcgViewer viewer = (EcgViewer) open(EcgViewerActivity.class, "", "").findViewById(R.id.ecgview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return twelveLeads(shown(preview)) && twelveLeads(viewer.getCacheBitmap());
            }
        });

        // Leads of other lengths, even past the point arrays or 15 s at the rate set, are drawn.
        EcgViewer fresh = new EcgViewer(preview);
        ArrayList<JSONArray> leads = new ArrayList<JSONArray>();
        for (int i = 0; i < 12; i++) {
            leads.add(new JSONArray(new float[i == 11 ? 10001 : 2]));
        }
        fresh.setECGData(leads, new ArrayList<String>());
        fresh.setSampleRate(1000);
        fresh.setECGDataFour(new float[12][15000], new ArrayList<String>());

        // An unknown id must still end with the waiting dialog dismissed; if the dialog stays up,
        // the test fails by timeout.
        open(EcgPreviewActivity.class, "ecgid", "nope");
        final Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !waiting.isShowing();
            }
        });
        // With the server stopped, the same valid id must also close its dialog rather than leave
        // the screen waiting.
        server.stop();
        open(EcgPreviewActivity.class, "ecgid", "10001003");
        final Dialog offline = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !offline.isShowing();
            }
        });
    }

    @Test
    public void pdfReportOpensInTheFileViewerAndAMissingOneSaysSo() throws Exception {
        final DyEcgViewActivity a = open(DyEcgViewActivity.class, "ecgid", "10001002");
        // The PDF screen finishes itself after handing the downloaded report to a viewer through
        // an ACTION_VIEW intent whose data is the local file.
        waitFinishing(a);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is read as ASCII, and the header and trailer checks show that the whole report
        // was written, not just a truncated part.
        String pdf = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "US-ASCII");
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));

        final DyEcgViewActivity missing = open(DyEcgViewActivity.class, "ecgid", "nope");
        final TextView state = (TextView) missing.findViewById(R.id.ecg_pdf_state);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.getText().toString().equals("报告下载失败（404）");
            }
        });
        // On a failed download the screen stays open to show the message instead of finishing.
        assertFalse(missing.isFinishing());
    }

    @Test
    public void reportListShowsTheTypesReportsAndOpensOneForDiagnosis() throws Exception {
        // Type 2 is passed as an Integer extra, and the stub server returns two reports for it.
        DDEcgListActivity a = open(DDEcgListActivity.class, "type", 2);
        final ListView list = (ListView) a.findViewById(R.id.ecg_dd_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("孙七  2016-03-05 16:20:00", text(row, android.R.id.text1));
        assertEquals("待诊断", text(row, android.R.id.text2));
        // Clicking row 1 must pass that report's ecgid on, along with the list type as ddtype.
        list.performItemClick(row, 1, 1);
        Intent opened = next(a, DDEcgViewerActivity.class);
        assertEquals("10001004", opened.getStringExtra("ecgid"));
        assertEquals(2, opened.getIntExtra("ddtype", 0));

        server.stop();
        // A type-1 list opened after the server has stopped must show the app's list-failure
        // string in its empty view.
        final TextView empty = (TextView) open(DDEcgListActivity.class, "type", 1).findViewById(R.id.ecg_dd_list_empty);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.ecg_list_failed));
            }
        });
    }
}
