/*
 * Opens several borrower screens through Robolectric and checks what each one shows for the extras
 * it is started with, and that its back box finishes it. Each screen is built by open(), so its
 * layout, title and first page load are in place before any assertion runs. The web screens are
 * checked through their WebView's shadow, which records the last loaded URL and the download
 * listener that was set. The last test closes screens through ActivityController.me() without the
 * test ever adding them to it.
 */
package com.seldanix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.seldanix.borrower.activity.rong360.Rong360AuthorizeActivity;
import com.seldanix.borrower.activity.rongocr.RongLiveResultSuccessActivity;
import com.seldanix.borrower.activity.userlocation.UserLocationActivity;
import com.seldanix.utils.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup() drives create, start, resume and visible in one call. Without it, findViewById and
     * the WebView's recorded load would not exist yet when the tests read them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Accepts any BaseActivity, so every screen passed in must extend it and have vbackbox.
     * isFinishing turns true as soon as finish() is called, so no lifecycle step has to run before
     * the check.
     */
    private static void assertBackFinishes(BaseActivity activity) {
        activity.vbackbox.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webInfoShowsItsPageSendsDownloadsOutAndGoesBack() {
        WebInfoActivity activity = open(WebInfoActivity.class, new Intent().putExtra("KEY_WEBINFO_URL", "http://localhost/info"));
        WebView webView = (WebView) activity.findViewById(R.id.webView);

        assertEquals("http://localhost/info", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.app_name), activity.vtitle.getText().toString());
        // Simulates the page starting a PDF download, with an empty user agent and content
        // disposition. The assertions that follow expect the screen to hand the URL to another app
        // through an ACTION_VIEW intent rather than fetch the file itself.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost/file.pdf", "", "", "application/pdf", 1);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost/file.pdf", download.getDataString());
        assertBackFinishes(activity);

        // Without the KEY_WEBINFO_URL extra the screen must load nothing, so the shadow's last
        // loaded URL stays null.
        WebInfoActivity blank = open(WebInfoActivity.class, new Intent());
        assertNull(shadowOf((WebView) blank.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void operatorAuthorizationShowsItsPageUnderItsTitle() {
        Rong360AuthorizeActivity activity = open(Rong360AuthorizeActivity.class,
                new Intent().putExtra("KEY_WEBINFO_URL", "http://localhost/operator"));

        assertEquals("http://localhost/operator", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.title_authorize_operator_rong360), activity.vtitle.getText().toString());
        assertBackFinishes(activity);
    }

    @Test
    public void locationShowsThePanelOfTheAnswer() {
        // Each extra picks one panel. The other panel is GONE rather than INVISIBLE, so it takes
        // no layout space.
        UserLocationActivity success = open(UserLocationActivity.class, new Intent().putExtra("KEY_PERM_SUCCESS", true));
        assertEquals(View.VISIBLE, success.findViewById(R.id.vlocation_success).getVisibility());
        assertEquals(View.GONE, success.findViewById(R.id.vlocation_failure).getVisibility());

        UserLocationActivity failure = open(UserLocationActivity.class, new Intent().putExtra("KEY_PERM_FAILURE", true));
        assertEquals(View.GONE, failure.findViewById(R.id.vlocation_success).getVisibility());
        assertEquals(View.VISIBLE, failure.findViewById(R.id.vlocation_failure).getVisibility());
        assertBackFinishes(failure);
    }

    @Test
    public void successScreenOpensAndGoesBack() {
        // Started with no extras at all, so this also shows that the success screen needs none in
        // order to open.
        assertBackFinishes(open(RongLiveResultSuccessActivity.class, new Intent()));
    }

    @Test
    public void activityControllerClosesTheScreensCreated() {
        // Neither screen is registered by the test, so both must have been recorded in
        // ActivityController.me() as they were created. finishActivity ends the one it is given,
        // and clear() ends what remains.
        WebInfoActivity first = open(WebInfoActivity.class, new Intent());
        UserLocationActivity second = open(UserLocationActivity.class, new Intent());

        ActivityController.me().finishActivity(first);
        assertTrue(first.isFinishing());
        ActivityController.me().clear();
        assertTrue(second.isFinishing());
    }
}
