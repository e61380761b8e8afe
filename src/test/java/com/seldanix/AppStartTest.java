package com.seldanix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldanix.backend.BackendStub;
import com.seldanix.borrower.activity.rong360.Rong360AuthorizeActivity;
import com.seldanix.borrower.activity.rongocr.RongOcrEntryActivity;
import com.seldanix.borrower.activity.userlocation.UserLocationActivity;
import com.seldanix.borrower.model.CacheManager;
import com.seldanix.constants.LydConstants;
import com.seldanix.utils.bridge.INativeWebHandle;
import com.seldanix.utils.bridge.params.NativeParamRongOcr;
import com.seldanix.utils.bridge.params.NativeParamUploadPhoneBook;
import com.seldanix.utils.upgrade.DownloadApkWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.seldanix.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as Android starts it, from the manifest's launcher entry. launch() is also the
 * README's command to run the app: it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BackendStub backend;

    @Before
    public void clearCache() {
        CacheManager.me().setAppInitResponseBody(null);
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    private MainActivity start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends android.app.Activity> launcherClass =
                Class.forName(found.get(0).activityInfo.name).asSubclass(android.app.Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcherClass).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static AlertDialog awaitDialog() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launch() throws Exception {
        backend = TestSupport.startBackend("0");
        MainActivity activity = start();
        AlertDialog dialog = awaitDialog();

        String page = shadowOf(webView(activity)).getLastLoadedUrl();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " showing " + page);
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        assertEquals(LydConstants.WEB_URL, page);
        assertEquals("暂不升级", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** Records what the app asks of WebView debugging, which Robolectric's own shadow drops. */
    @Implements(WebView.class)
    public static class DebuggingRecorder extends ShadowWebView {
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingRecorder.class)
    public void releasePageIsClosedToDebuggingAndPlainHttpParts() throws Exception {
        MainActivity activity = start();

        assertEquals(Boolean.FALSE, DebuggingRecorder.debugging);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
    }

    @Test
    public void forcedUpgradeHasNoWayOut() throws Exception {
        backend = TestSupport.startBackend("1");
        start();
        AlertDialog dialog = awaitDialog();

        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void noUpgradeAndServerDownShowNoDialog() throws Exception {
        backend = TestSupport.startBackend("2");
        start();
        idleUntil(() -> CacheManager.me().getAppInitResponseBody() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        backend.stop();
        backend = null;
        CacheManager.me().setAppInitResponseBody(null);
        MainActivity down = start();
        Thread.sleep(500);
        idleUntil(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LydConstants.WEB_URL, shadowOf(webView(down)).getLastLoadedUrl());
    }

    @Test
    public void upgradeDownloadsAndAsksToInstall() throws Exception {
        backend = TestSupport.startBackend("0");
        MainActivity activity = start();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent download = started[0];
        assertEquals(DownloadApkWebActivity.class.getName(), download.getComponent().getClassName());
        DownloadApkWebActivity downloading = Robolectric.buildActivity(DownloadApkWebActivity.class, download).setup().get();
        idleUntil(() -> (started[0] = shadowOf(downloading).getNextStartedActivity()) != null);

        assertEquals("application/vnd.android.package-archive", started[0].getType());
        File saved = new File(Environment.getExternalStorageDirectory(), started[0].getData().getLastPathSegment());
        assertArrayEquals(TestSupport.APK, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void bridgeOpensEachScreen() throws Exception {
        MainActivity activity = start();
        INativeWebHandle bridge = (INativeWebHandle) shadowOf(webView(activity)).getJavascriptInterface("LydNativeHandler");

        bridge.send("4", "{\"userId\":\"u1\",\"token\":\"t1\"}");
        Intent ocr = shadowOf(activity).getNextStartedActivity();
        assertEquals(RongOcrEntryActivity.class.getName(), ocr.getComponent().getClassName());
        assertEquals("u1", ((NativeParamRongOcr) ocr.getSerializableExtra("KEY_RONG_OCR_LIVE")).userId);

        bridge.send("0", "{\"userId\":\"u2\"}");
        Intent phoneBook = shadowOf(activity).getNextStartedActivity();
        assertEquals(RongOcrEntryActivity.class.getName(), phoneBook.getComponent().getClassName());
        assertTrue(phoneBook.getSerializableExtra("KEY_RONG_OCR_LIVE") instanceof NativeParamUploadPhoneBook);

        bridge.send("3", "{\"url\":\"http://localhost/operator\"}");
        Intent rong360 = shadowOf(activity).getNextStartedActivity();
        assertEquals(Rong360AuthorizeActivity.class.getName(), rong360.getComponent().getClassName());
        assertEquals("http://localhost/operator", rong360.getStringExtra("KEY_WEBINFO_URL"));

        bridge.send("2", "{}");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent location = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLocationActivity.class.getName(), location.getComponent().getClassName());
        assertTrue(location.hasExtra("KEY_PERM_FAILURE"));
    }

    @Test
    public void alipayLinkLeavesThePage() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/next"));
    }
}
