/*
 * Checks the workbench grid of the main screen for different logged-in users. showWorkbench opens
 * MainActivity and taps its work tab, cells reads each cell's name from a view the grid's adapter
 * builds, and tap clicks a position through TestSupport.click. A checker sees the ECG review item
 * first, other users see blank cells, and a stored plugin action whose activity cannot be resolved
 * shows a toast.
 */
package com.belretro.im.imapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.storage.ActionItemsSQLManager;
import com.belretro.im.imapp.ui.plugin.ActionItem;
import com.belretro.im.imapp.ui.work.CheckoutWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AcmedWorkFragmentTest extends TestSupport {
    /** The main screen with its workbench tab shown. */
    public static Activity showWorkbench() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_work).performClick();
        return main;
    }

    /** The names shown in the grid's cells. */
    public static List<String> cells(Activity host) {
        GridView grid = (GridView) host.findViewById(R.id.gridView);
        List<String> names = new ArrayList<String>();
        // Views are built straight from the adapter rather than taken from the laid-out grid, so
        // every cell is read whether or not it is drawn.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.work_item_appname);
            names.add(name.getText().toString());
        }
        return names;
    }

    public static void tap(Activity host, int position) {
        click((GridView) host.findViewById(R.id.gridView), position);
    }

    @Test
    public void checkerGetsTheCheckItemFirstWhichOpensTheCheckSettings() throws Exception {
        loginAs("doctor");
        Activity host = showWorkbench();

        // This user's grid has eight cells: the check item first and the rest blank.
        assertEquals(Arrays.asList("心电审核", "", "", "", "", "", "", ""), cells(host));
        tap(host, 0);
        next(host, CheckoutWorkActivity.class);
    }

    @Test
    public void otherUsersGetBlankCellsThatDoNothing() throws Exception {
        loginAs("nurse");
        Activity host = showWorkbench();

        assertEquals(Arrays.asList("", "", "", "", "", "", "", ""), cells(host));
        tap(host, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aStoredPluginActionThatIsGoneSaysSo() throws Exception {
        loginAs("nurse");
        // The inserted action names a package and activity that are not installed. For this user,
        // whose grid is otherwise blank, it takes position 0.
        ActionItemsSQLManager.insertActionItem(new ActionItem("Gone", "0", "com.example.gone", "com.example.gone.Main", 0, 1));
        Activity host = showWorkbench();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves, so the tap reaches the app's failure path and its toast.
        shadowOf(host.getApplication()).checkActivities(true);

        tap(host, 0);
        assertEquals("无法打开此应用", ShadowToast.getTextOfLatestToast());
    }
}
