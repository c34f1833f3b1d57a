package com.belretro.im.imapp.ui.me;

import static com.belretro.im.imapp.TestSupport.loginAs;
import static com.belretro.im.imapp.TestSupport.startServer;
import static com.belretro.im.imapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.service.DownloadService;
import com.belretro.im.imapp.ui.ImagePreviewActivity;
import com.belretro.im.imapp.ui.SettingActivity;
import com.belretro.im.imapp.ui.discover.DiscoverBlankActivity;
import com.belretro.im.imapp.ui.showme.EcgCheckOutActivity;
import com.belretro.im.imapp.ui.showme.ShowmeFragmentActivity;
import com.belretro.im.imapp.util.UIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import stubserver.StubServer;

/** The "me" jobs: profile editors, settings, about/update with its download, image preview, blank screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StubServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        app = AppContext.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    private String serverField(String uid, String key) {
        return server.data.user(uid).get(key).getAsString();
    }

    @Test
    public void nicknameIsSavedFromTheMenu() throws Exception {
        loginAs("nurse");
        UpdateNickActivity a = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_nick)).setText("小李");
        shadowOf(a).clickMenuItem(R.id.public_menu_save);
        waitFor(finishing(a));
        assertEquals("小李", app.getLoginUser().getName());
        assertEquals("小李", serverField("1002", "username"));
    }

    @Test
    public void nicknameIsKeptWhenTheServerDoesNotKnowTheUser() throws Exception {
        loginAs("nurse");
        app.setProperty("token", "expired");
        final UpdateNickActivity a = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_nick)).setText("小李");
        shadowOf(a).clickMenuItem(R.id.public_menu_save);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(a.isFinishing());
        assertEquals("李护士", app.getLoginUser().getName());
        assertEquals("李护士", serverField("1002", "username"));
    }

    @Test
    public void genderIsShownAndSavedFromTheTopBar() throws Exception {
        loginAs("doctor");
        UpdateGenderActivity a = Robolectric.buildActivity(UpdateGenderActivity.class).setup().get();
        assertEquals(R.drawable.round_selector_checked,
                shadowOf(((ImageView) a.findViewById(R.id.male_check)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.femaleselect).performClick();
        a.findViewById(R.id.text_right).performClick();
        waitFor(finishing(a));
        assertEquals("1", app.getLoginUser().getGender());
        assertEquals("1", serverField("1001", "gender"));
        boolean refreshed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            refreshed |= AppContext.ACTION_REFRESH_USER.equals(sent.getAction());
        }
        assertTrue(refreshed);
    }

    @Test
    public void signatureIsSavedAndServedByGetUserInfo() throws Exception {
        loginAs("zhang");
        UpdateSignActivity a = Robolectric.buildActivity(UpdateSignActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_sign)).setText("今天值班");
        a.findViewById(R.id.text_right).performClick();
        waitFor(finishing(a));
        assertEquals("今天值班", app.getLoginUser().getSignature());
        final JSONObject[] info = new JSONObject[1];
        ACApi.getUserInfo(app, "1003", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                info[0] = response;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info[0] != null;
            }
        });
        assertEquals("今天值班", info[0].getString("signature"));
    }

    @Test
    public void settingsClearTheCacheAndOpenAbout() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.startSettingViewAction(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        final File cached = new File(app.getCacheDir(), "old.img");
        assertTrue(cached.createNewFile());
        a.findViewById(R.id.setting_clear_cache).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "缓存清除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(cached.exists());
        a.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutEChatActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        AboutEChatActivity a = Robolectric.buildActivity(AboutEChatActivity.class).setup().get();
        assertEquals("医咻 EChat 1.0", ((TextView) a.findViewById(R.id.app_version_name)).getText().toString());

        String url = server.url() + "/download/imapp.apk";
        Intent intent = new Intent(app, DownloadService.class).putExtra("download_url", url)
                .putExtra("title", "医咻 EChat 1.1");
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(url, asked.getStringExtra("download_url"));
        assertEquals("医咻 EChat 1.1", asked.getStringExtra("title"));

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(nm).getNotification(DownloadService.NOTIFY_ID);
                return n != null && "下载完成".equals(n.extras.getString(Notification.EXTRA_TEXT));
            }
        });
        Notification n = shadowOf(nm).getNotification(DownloadService.NOTIFY_ID);
        assertEquals("医咻 EChat 1.1", n.extras.getString(Notification.EXTRA_TITLE));
        File apk = new File(app.getExternalFilesDir("Download"), "imapp.apk");
        File served = new File(System.getProperty("imapp.basedir", "."), "target/stub-plugin.apk");
        assertEquals(served.isFile() ? served.length() : 4096, apk.length());
    }

    @Test
    public void installedLatestVersionIsSaidSo() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AboutEChatActivity a = Robolectric.buildActivity(AboutEChatActivity.class).setup().get();
        a.findViewById(R.id.txt_appnew).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void imageUrlsOpenThePreviewAtTheirIndex() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.openBrowser(from, server.url() + "/page.html");
        assertNull(shadowOf(from).getNextStartedActivity());

        String[] urls = {server.url() + "/attachment/a.png", server.url() + "/attachment/b.jpg"};
        UIHelper.showImagePreview(from, 1, urls);
        Intent started = shadowOf(from).getNextStartedActivity();
        ImagePreviewActivity a = Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.preview_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) a.findViewById(R.id.preview_index)).getText().toString());

        UIHelper.openBrowser(from, urls[0]);
        assertArrayEquals(new String[]{urls[0]}, shadowOf(from).getNextStartedActivity()
                .getStringArrayExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES));
    }

    @Test
    public void blankScreensOpenWithTheirTitles() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Class<?>[] screens = {DiscoverBlankActivity.class, ShowmeFragmentActivity.class, EcgCheckOutActivity.class};
        String[] titles = {"发现", "ShowMe", "心电检查"};
        for (int i = 0; i < screens.length; i++) {
            if (i == 0) {
                UIHelper.startDiscoverEmpty(from);
            } else if (i == 1) {
                UIHelper.startShowMeAction(from);
            } else {
                UIHelper.startEcgCheckoutView(from);
            }
            Intent started = shadowOf(from).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screens[i], started).setup().get();
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.top_bar_title)).getText().toString());
        }
    }
}
