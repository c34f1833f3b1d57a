/*
 * Drives the "me" screens under Robolectric and checks both what the UI shows and what the test
 * server's user record holds. Each test logs in as a named user, then reaches a screen in one of
 * two ways: it clicks through the main activity with tapOnMe, or it builds the screen directly.
 * tapOnMe clicks the tab and the entry, pauses the main screen, and hands off to open, which
 * builds whichever activity was last started. The main controller is kept so a test can resume it
 * and read the refreshed entries. Results arrive after their requests complete, so tests wait on
 * dialogs, toasts and notifications before asserting.
 */
package com.belretro.im.imapp.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.service.DownloadService;
import com.belretro.im.imapp.ui.MainActivity;
import com.belretro.im.imapp.util.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The "me" jobs: profile editors, settings, about/update with its download, image preview, blank screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {
    private AppContext app;
    /**
     * Set only by tapOnMe; meText and main.resume() rely on it, so tests that build their screen
     * directly must not use them.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = AppContext.getInstance();
    }

    /** Builds the activity that from asked to start last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from) throws Exception {
        // The shadow hands each started intent out once, so a second open for the same start finds
        // nothing; with nothing started, i is null and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Builds the activity with the very intent that was started so its extras reach the new
        // screen; setup() takes it through create, start and resume.
        return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }

    /** Logs in, taps the "me" tab, then the entry; the main screen is paused under what opens. */
    private <T extends Activity> T tapOnMe(String login, int entry) throws Exception {
        loginAs(login);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The "me" tab is clicked first so the entry views it holds are on screen before the entry
        // is clicked.
        main.get().findViewById(R.id.main_tab_me).performClick();
        main.get().findViewById(entry).performClick();
        // Pausing puts the main screen in the background like a real launch, so a later
        // main.resume() can refresh the entries that meText reads.
        main.pause();
        return open(main.get());
    }

    private String meText(int id) {
        return text(main.get(), id);
    }

    /**
     * Reads one field of a user on the test server as a string, e.g. serverField("1002",
     * "username") for the nurse's name.
     */
    private String serverField(String uid, String key) {
        return server.data.user(uid).get(key).getAsString();
    }

    @Test
    public void nicknameIsSavedFromTheMenu() throws Exception {
        UpdateNickActivity a = tapOnMe("nurse", R.id.me_nick_entry);
        ((EditText) a.findViewById(R.id.et_nick)).setText("小李");
        // The nickname screen saves through its options menu, unlike gender and signature, which
        // save from the top bar's right text.
        shadowOf(a).clickMenuItem(R.id.public_menu_save);
        waitFinishing(a);
        main.resume();
        // endsWith is used because the entry's text holds more than the value, with the nickname
        // at its end.
        assertTrue(meText(R.id.me_nick_entry).endsWith("小李"));
        assertEquals("小李", serverField("1002", "username"));
    }

    @Test
    public void nicknameIsKeptWhenTheServerDoesNotKnowTheUser() throws Exception {
        loginAs("nurse");
        // With the stored token replaced, the server refuses the update; the screen is built
        // directly, so main stays unset here.
        app.setProperty("token", "expired");
        UpdateNickActivity a = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_nick)).setText("小李");
        shadowOf(a).clickMenuItem(R.id.public_menu_save);
        // On failure the screen stays open, so the test waits for the latest dialog to close
        // instead of waiting for the activity to finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Neither the local login user nor the server record changes; both keep "李护士".
        assertFalse(a.isFinishing());
        assertEquals("李护士", app.getLoginUser().getName());
        assertEquals("李护士", serverField("1002", "username"));
    }

    @Test
    public void genderIsShownAndSavedFromTheTopBar() throws Exception {
        UpdateGenderActivity a = tapOnMe("doctor", R.id.me_gender_entry);
        // Before any change, the male check is drawn with the checked selector, which means the
        // doctor's stored gender shows as male.
        assertEquals(R.drawable.round_selector_checked,
                shadowOf(((ImageView) a.findViewById(R.id.male_check)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.femaleselect).performClick();
        a.findViewById(R.id.text_right).performClick();
        waitFinishing(a);
        assertTrue(meText(R.id.me_gender_entry).endsWith("女"));
        // Choosing female stores the gender code "1" on the server for uid 1001.
        assertEquals("1", serverField("1001", "gender"));
    }

    @Test
    public void signatureIsSavedFromTheTopBar() throws Exception {
        UpdateSignActivity a = tapOnMe("zhang", R.id.me_sign_entry);
        ((EditText) a.findViewById(R.id.et_sign)).setText("今天值班");
        a.findViewById(R.id.text_right).performClick();
        waitFinishing(a);
        assertTrue(meText(R.id.me_sign_entry).endsWith("今天值班"));
        assertEquals("今天值班", serverField("1003", "signature"));
    }

    @Test
    public void settingsClearTheCacheAndOpenAbout() throws Exception {
        Activity a = tapOnMe("doctor", R.id.me_setting_entry);
        // A file is created in the cache dir before the click so its removal proves the cache was
        // cleared.
        File cached = new File(app.getCacheDir(), "old.img");
        assertTrue(cached.createNewFile());
        a.findViewById(R.id.setting_clear_cache).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "缓存清除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(cached.exists());
        a.findViewById(R.id.setting_about).performClick();
        // The About screen is launched from settings and consumed from the queue by open.
        assertTrue(open(a) instanceof AboutEChatActivity);
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        AboutEChatActivity a = Robolectric.buildActivity(AboutEChatActivity.class).setup().get();
        assertEquals("医咻 EChat 1.0", text(a, R.id.app_version_name));
        // The service is created by hand and its binder registered for bindService, so when the
        // About screen binds to DownloadService it gets this instance.
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("download_url", server.url() + "/download/imapp.apk").putExtra("title", "医咻 EChat 1.1");
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(intent));

        a.findViewById(R.id.txt_appnew).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        // The positive button asks for the download; idle() lets that start request be posted
        // before the started service is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent asked = shadowOf(app).getNextStartedService();
        // The service start the screen asked for must carry the same URL and title as the intent
        // prepared above.
        assertEquals(intent.getStringExtra("download_url"), asked.getStringExtra("download_url"));
        assertEquals("医咻 EChat 1.1", asked.getStringExtra("title"));

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the notification under DownloadService.NOTIFY_ID until its text reads
                // "下载完成".
                Notification n = shadowOf(nm).getNotification(DownloadService.NOTIFY_ID);
                return n != null && "下载完成".equals(n.extras.getString(Notification.EXTRA_TEXT));
            }
        });
        assertEquals("医咻 EChat 1.1",
                shadowOf(nm).getNotification(DownloadService.NOTIFY_ID).extras.getString(Notification.EXTRA_TITLE));
        // The saved file's length is compared with target/resources.ap_, found under the
        // imapp.basedir system property or else the working directory.
        File apk = new File(System.getProperty("imapp.basedir", "."), "target/resources.ap_");
        assertEquals(apk.length(), new File(app.getExternalFilesDir("Download"), "imapp.apk").length());
    }

    @Test
    public void installedLatestVersionIsSaidSo() throws Exception {
        // Setting the installed versionCode to 2 makes the app count as current, so only a toast
        // is expected.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AboutEChatActivity a = Robolectric.buildActivity(AboutEChatActivity.class).setup().get();
        a.findViewById(R.id.txt_appnew).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No alert dialog was shown at any point in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void imageUrlsOpenThePreviewAtTheirIndex() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.openBrowser(from, server.url() + "/page.html");
        // A non-image URL starts no activity in this app.
        assertNull(shadowOf(from).getNextStartedActivity());
        UIHelper.openBrowser(from, server.url() + "/attachment/a.png");
        // A single attachment image opens the preview showing "1/1".
        assertEquals("1/1", text(open(from), R.id.preview_index));

        // Index 1 of two images selects the second page, which shows one-based as "2/2".
        UIHelper.showImagePreview(from, 1, new String[]{"a.png", "b.jpg"});
        Activity a = open(from);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.preview_pager)).getCurrentItem());
        assertEquals("2/2", text(a, R.id.preview_index));
    }

    @Test
    public void blankScreensOpenWithTheirTitles() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Each UIHelper call queues one start, and open consumes it before the next call, so every
        // title belongs to the screen just started.
        UIHelper.startDiscoverEmpty(from);
        assertEquals("发现", text(open(from), R.id.top_bar_title));
        UIHelper.startShowMeAction(from);
        assertEquals("ShowMe", text(open(from), R.id.top_bar_title));
        UIHelper.startEcgCheckoutView(from);
        assertEquals("心电检查", text(open(from), R.id.top_bar_title));
    }
}
