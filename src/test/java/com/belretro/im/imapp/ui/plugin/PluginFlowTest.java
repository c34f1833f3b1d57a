/*
 * Exercises the plug-in flow from the workbench: it lists the plug-ins the test server offers,
 * opens a plug-in's page and installs it. Then it ticks the plug-in's actions onto the workbench
 * grid, starts one, and uninstalls. The helpers chain in that order: openPluginList clicks "add
 * app" and waits for the list to fill; openManager opens the first row's details page; install
 * taps the state button until it reads "卸载". Every test starts logged in as "doctor" with the
 * workbench shown, reads the grid through cells, and looks into PluginSQLManager,
 * ActionItemsSQLManager and PluginManager for stored state.
 */
package com.belretro.im.imapp.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belretro.im.imapp.ui.AcmedWorkFragmentTest.cells;
import static com.belretro.im.imapp.ui.AcmedWorkFragmentTest.showWorkbench;
import static com.belretro.im.imapp.ui.AcmedWorkFragmentTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.common.utils.CircleProgressBar;
import com.belretro.im.imapp.storage.ActionItemsSQLManager;
import com.belretro.im.imapp.storage.PluginSQLManager;
import com.belretro.imapp.droidplugin.pm.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PluginFlowTest extends TestSupport {
    /**
     * The package of the plug-in APK the server serves; actions started from the grid target
     * activities in it.
     */
    private static final String PKG = "com.belretro.stubplugin";
    /**
     * Kept across a test so the grid it shows and the intents it starts can be checked after ticks
     * on the plug-in page.
     */
    private Activity workbench;

    @Before
    public void setUp() throws Exception {
        loginAs("doctor");
        workbench = showWorkbench();
    }

    /** "Add app" on the workbench, then the plug-in list as the server sends it. */
    private PluginActivity openPluginList() throws Exception {
        workbench.findViewById(R.id.ll_add_app).performClick();
        Intent intent = shadowOf(workbench).getNextStartedActivity();
        final PluginActivity list = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.workviewlist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() > 0;
            }
        });
        // Measuring and laying the recycler out by hand at 720x1280 creates its row views; without
        // this, getChildAt(0) returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return list;
    }

    /** The plug-in's page, opened from its "details" button in the list. */
    private PluginManagerActivity openManager() throws Exception {
        PluginActivity list = openPluginList();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.workviewlist);
        // The details button of the first row starts the plug-in page with the item in the
        // "pluginitem" extra.
        rv.getChildAt(0).findViewById(R.id.showDetail).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PluginManagerActivity.class, intent).setup().get();
    }

    private PluginManagerActivity install() throws Exception {
        final PluginManagerActivity manager = openManager();
        final TextView state = (TextView) manager.findViewById(R.id.plugin_state);
        state.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Install is done when the state label switches to "卸载".
                return "卸载".contentEquals(state.getText());
            }
        });
        return manager;
    }

    @Test
    public void aFailedDownloadGivesTheButtonBack() throws Exception {
        PluginActivity list = openPluginList();
        ((RecyclerView) list.findViewById(R.id.workviewlist)).getChildAt(0).findViewById(R.id.showDetail).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        PluginItem item = intent.getParcelableExtra("pluginitem");
        // The item's APK URL is pointed at a path the server has no file for, then put back in the
        // intent, so the download fails.
        item.setApkUrl(server.url() + "/plugins/apk/none.apk");
        PluginManagerActivity manager = Robolectric.buildActivity(PluginManagerActivity.class,
                intent.putExtra("pluginitem", item)).setup().get();
        final View state = manager.findViewById(R.id.plugin_state);
        state.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The state button is waited on until it is visible again after the failed
                // attempt.
                return state.getVisibility() == View.VISIBLE;
            }
        });
        // After the failure, the label reads "获取" again and the progress bar is gone.
        assertEquals("获取", text(manager, R.id.plugin_state));
        assertEquals(View.GONE, manager.findViewById(R.id.progressbar).getVisibility());
    }

    private static View actionRow(PluginManagerActivity manager, int position) {
        ListView actions = (ListView) manager.findViewById(R.id.action_list);
        // Asks the adapter for the row view at position with no view to reuse, so rows can be read
        // without laying out the list.
        return actions.getAdapter().getView(position, null, actions);
    }

    private static List<String> actionNames(PluginManagerActivity manager) {
        ListView actions = (ListView) manager.findViewById(R.id.action_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            names.add(((TextView) actionRow(manager, i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theListShowsTheServersPlugins() throws Exception {
        PluginActivity list = openPluginList();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.workviewlist);

        // The server offers exactly one plug-in, and it is stored under "ecgreport" with version
        // 3.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("心电报告", text(row, R.id.appname));
        assertEquals("查看与随访心电报告", text(row, R.id.app_desc));
        PluginItem stored = PluginSQLManager.getPlugin("ecgreport");
        assertEquals("心电报告", stored.getAppname());
        assertEquals(3, stored.getVersionCode());
        row.findViewById(R.id.showDetail).performClick();
        PluginItem passed = shadowOf(list).getNextStartedActivity().getParcelableExtra("pluginitem");
        // The item passed to the plug-in page carries the server's APK URL.
        assertEquals(server.url() + "/plugins/apk/stub-plugin.apk", passed.getApkUrl());
    }

    @Test
    public void thePageOutlivesARecreate() throws Exception {
        ActivityController<PluginManagerActivity> page =
                Robolectric.buildActivity(PluginManagerActivity.class, openManager().getIntent()).setup();
        // The page is recreated to check that the plug-in's name is still shown afterwards.
        page.recreate();
        assertEquals("心电报告", text(page.get(), R.id.app_name));
    }

    @Test
    public void installedActionsCanBePutOnTheGridAndStarted() throws Exception {
        PluginManagerActivity manager = install();

        // After install the progress bar stands at 100 and the actions listed are those of the
        // installed APK, in order.
        assertEquals(100, ((CircleProgressBar) manager.findViewById(R.id.progressbar)).getProgress());
        assertEquals(Arrays.asList("Report viewer", "History"), actionNames(manager));
        assertEquals(PKG, PluginSQLManager.getPlugin("ecgreport").getPackageName());
        // The grid has 8 cells, and cell 1 is empty before any action is ticked.
        assertEquals(8, cells(workbench).size());
        assertEquals("", cells(workbench).get(1));

        CheckBox tick = (CheckBox) actionRow(manager, 0).findViewById(R.id.action_check);
        // Ticking the first action puts its name into grid cell 1; the same checkbox is clicked
        // again at the end to remove it.
        tick.performClick();
        idle();
        assertEquals("Report viewer", cells(workbench).get(1));

        tap(workbench, 1);
        Intent started = shadowOf(workbench).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
        assertEquals(PKG + ".ReportActivity", started.getComponent().getClassName());
        // Tapping cell 1 starts the plug-in's ReportActivity, passing the stored "userinfostr"
        // property as "userinfo".
        assertEquals(AppContext.getInstance().getProperty("userinfostr"), started.getStringExtra("userinfo"));

        tick.performClick();
        idle();
        assertEquals("", cells(workbench).get(1));
    }

    @Test
    public void uninstallAsksFirstThenClearsActionsAndGrid() throws Exception {
        PluginManagerActivity manager = install();
        ((CheckBox) actionRow(manager, 1).findViewById(R.id.action_check)).performClick();
        idle();
        assertEquals("History", cells(workbench).get(1));

        ((TextView) manager.findViewById(R.id.plugin_state)).performClick();
        // While the plug-in is installed, the state button asks for confirmation, and the package
        // stays installed until the positive button is clicked.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertNotNull(PluginManager.getInstance().getPackageInfo(PKG, 0));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the package, empties the action list and stored action items, clears
        // the plug-in record's package name, resets the label and empties grid cell 1.
        assertNull(PluginManager.getInstance().getPackageInfo(PKG, 0));
        assertEquals(0, actionNames(manager).size());
        assertNull(ActionItemsSQLManager.getActionItems());
        assertEquals("", PluginSQLManager.getPlugin("ecgreport").getPackageName());
        assertEquals("获取", text(manager, R.id.plugin_state));
        assertEquals("", cells(workbench).get(1));
    }
}
