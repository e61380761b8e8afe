/*
 * Drives RongOcrEntryActivity through its form, ID-card and liveness steps against a fresh
 * BackendStub in each test. Each step is a fragment that is looked up by tag once the main looper
 * has added it. The camera SDK screens are played by replying to the recorded start-for-result
 * intent with the extras those screens return. A full run goes submit, scan the front, scan the
 * back, commit the card, then capture liveness, and the helpers build on one another in that same
 * order. Camera requests are answered by replaying the permission result through the activity's
 * result dispatch.
 */
package com.seldanix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.livenesslib.LivenessActivity;
import com.seldanix.backend.BackendStub;
import com.seldanix.borrower.activity.rongocr.RongLiveResultController;
import com.seldanix.borrower.activity.rongocr.RongLiveResultSuccessActivity;
import com.seldanix.borrower.activity.rongocr.RongOcrEntryActivity;
import com.seldanix.borrower.activity.rongocr.RongOcrIDcardFragment;
import com.seldanix.constants.ConstErrors;
import com.seldanix.dto.response.body.RongOcrIdcardResponseBody;
import com.seldanix.utils.bridge.params.NativeParamRongOcr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.seldanix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three verification steps in RongOcrEntryActivity against the backend stand-in. The licence
 * server always refuses, so each step is used from behind its retry state.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * The form step accepts this number, while the same number ending in 1 instead of X is
     * rejected as a wrong ID number.
     */
    static final String VALID_ID = "11010519491231002X";

    /**
     * A new server is created for every test on the fixed port of SERVER_URL. It is stopped in
     * stopBackend so the next test can bind the port again; without that, creating the next server
     * would fail with the address already in use.
     */
    private BackendStub backend;
    /**
     * Kept so that a test can drive the lifecycle on its own, as the leaving test does by pausing,
     * stopping and destroying mid-fetch.
     */
    private ActivityController<RongOcrEntryActivity> controller;
    private RongOcrEntryActivity activity;

    @Before
    public void open() throws Exception {
        // The app-init answer offers version 5 with update method "2".
        backend = TestSupport.startBackend("2");
        // With the camera granted, tapping a side goes straight to the scanner.
        // cameraAnswerReachesTheStepThatAsked denies it again to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NativeParamRongOcr param = new NativeParamRongOcr();
        param.userId = "u1";
        param.token = "t1";
        controller = Robolectric.buildActivity(RongOcrEntryActivity.class,
                new Intent().putExtra("KEY_RONG_OCR_LIVE", param)).setup();
        activity = controller.get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Fragment transactions run on the main looper, so the tag may not be present right after a
     * click. idleUntil fails the test after ten seconds if it never appears.
     */
    private Fragment step(String tag) {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Every step first tries the licence that the server refuses and then shows this button.
     * Waiting for it means that attempt has ended before the test goes on.
     */
    private void awaitRetryState(Fragment fragment) {
        View retry = fragment.getView().findViewById(R.id.loading_layout_againWarrantyBtn);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the latest toast, which carries the validation message when the form rejects the
     * input. On success the toast may be older or null, so callers that expect success ignore the
     * return value.
     */
    private String submit(String name, String id) {
        View text = step("FRAGMENT_TEXT").getView();
        ((EditText) text.findViewById(R.id.vname)).setText(name);
        ((EditText) text.findViewById(R.id.videntity)).setText(id);
        // The rejection toast is read straight after the click with no idling, so the form's
        // checks run inside the click itself.
        text.findViewById(R.id.vcommit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the side's picture and accepts the tutorial, which asks for the camera or opens the scanner. */
    private void tapSide(int viewId) {
        step("FRAGMENT_IDCARD").getView().findViewById(viewId).performClick();
        // Accepts the tutorial dialog that each side tap shows before asking for the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.vcommit).performClick();
        // Moves the looper clock 20 ms ahead, so that work posted after the tutorial runs before
        // the caller looks for a scanner launch or a permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps the side's picture, accepts the tutorial, and the scanner returns an image. */
    private void scan(int viewId) {
        tapSide(viewId);
        // Takes the recorded launch out of the shadow's queue. The next call therefore sees only
        // launches made after this one.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IDCardScanActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Replays onActivityResult with the request code of that launch, returning the image bytes
        // under "idcardImg" as the scanner does.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("idcardImg", "card image".getBytes()));
    }

    /**
     * Leaves the card upload running on the network. Callers wait on the main looper for its
     * answer.
     */
    private void uploadCard() {
        submit("张三", VALID_ID);
        scan(R.id.viconfront);
        scan(R.id.viconback);
        step("FRAGMENT_IDCARD").getView().findViewById(R.id.vcommit).performClick();
    }

    /** Starts liveness capture and returns the given result to it, as the SDK screen does. */
    private void capture(String result, byte[] bestImage) {
        // Clicking the liveness button is expected to start LivenessActivity for a result, since
        // the camera is granted in open().
        step("FRAGMENT_VIDEO").getView().findViewById(R.id.loading_layout_livenessBtn).performClick();
        ShadowActivity.IntentForResult liveness = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LivenessActivity.class.getName(), liveness.intent.getComponent().getClassName());
        // The map is a HashMap because putExtra needs a Serializable value.
        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_best", bestImage);
        shadowOf(activity).receiveResult(liveness.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"result\":\"" + result + "\"}").putExtra("images", images));
    }

    /**
     * Checks whether the activity restarted capture after a rejected result. Each call consumes
     * one recorded launch, which lets idleUntil poll it until a network answer causes a restart.
     */
    private boolean capturingAgain() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next != null && next.intent.getComponent().getClassName().equals(LivenessActivity.class.getName());
    }

    @Test
    public void stepOneChecksTheFormBehindTheRefusedLicence() {
        Fragment text = step("FRAGMENT_TEXT");
        awaitRetryState(text);
        assertEquals("联网授权失败！请检查网络或找服务商",
                ((TextView) text.getView().findViewById(R.id.loading_layout_WarrantyText)).getText().toString());

        // A name of blanks counts as empty.
        assertEquals("请填写姓名", submit("  ", VALID_ID));
        assertEquals("身份证号错误", submit("张三", "110105194912310021"));
        submit("张三", VALID_ID);
        // Reaching the ID-card step shows that the form was accepted, and the ID entered is kept
        // in getOcrObject().
        step("FRAGMENT_IDCARD");
        assertEquals(VALID_ID, activity.getOcrObject().identity);
    }

    @Test
    public void leavingDuringTheLicenceFetchEndsItQuietly() throws Exception {
        awaitRetryState(step("FRAGMENT_TEXT"));
        CountDownLatch fetching = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        // One-element arrays let the anonymous stream class and the handler lambda set values that
        // the test reads afterwards.
        Thread[] fetch = new Thread[1];
        Throwable[] crash = new Throwable[1];
        // holds the licence fetch at its log line until the user has left
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                // The null check holds only the first matching line; later lines are not held.
                if (line.contains("contextStr") && fetch[0] == null) {
                    fetch[0] = Thread.currentThread();
                    // Records anything the fetch thread throws after the activity is gone, rather
                    // than letting it escape unseen.
                    fetch[0].setUncaughtExceptionHandler((thread, thrown) -> crash[0] = thrown);
                    fetching.countDown();
                    try {
                        left.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        try {
            // The retry click starts a new licence fetch off the main thread.
            step("FRAGMENT_TEXT").getView().findViewById(R.id.loading_layout_againWarrantyBtn).performClick();
            // Returns false if the fetch never logs within ten seconds, failing the test instead
            // of hanging.
            assertTrue(fetching.await(10, TimeUnit.SECONDS));
            controller.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so the held thread is always released and the log
            // stream restored; otherwise the join below would wait forever.
            left.countDown();
            ShadowLog.stream = null;
        }
        // Waits for the fetch to finish, so crash[0] holds its final value.
        fetch[0].join();
        assertNull(crash[0]);
    }

    @Test
    public void wholeVerificationReachesTheSuccessScreen() {
        submit("张三", VALID_ID);
        View commit = step("FRAGMENT_IDCARD").getView().findViewById(R.id.vcommit);
        // Commit stays disabled until both sides are scanned; one side alone is not enough.
        assertFalse(commit.isEnabled());
        scan(R.id.viconfront);
        assertFalse(commit.isEnabled());
        scan(R.id.viconback);
        assertTrue(commit.isEnabled());

        commit.performClick();
        awaitRetryState(step("FRAGMENT_VIDEO"));
        // BackendStub issues an order id only for an accepted card, so a non-null id shows that
        // the upload reached it and passed.
        assertNotNull(activity.getRongOcrIdcardResponseBody().orderId);

        // A result text equal to verify_success, with a non-empty best image, is sent to the
        // backend. That backend accepts the order issued above.
        capture(RuntimeEnvironment.getApplication().getString(R.string.verify_success), "best".getBytes());
        idleUntil(() -> activity.isFinishing());
        assertEquals(RongLiveResultSuccessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedCardReturnsToTheFilledForm() {
        // The backend checks the user first, so a null userId is rejected with "缺少用户". The
        // activity then returns to the form with the fields still filled.
        activity.getNativeParamRongOcr().userId = null;
        uploadCard();
        Fragment text = step("FRAGMENT_TEXT");
        // The fragment can be found by tag before its view is created, so the view is waited for
        // separately.
        idleUntil(() -> text.getView() != null);

        assertEquals("缺少用户", ShadowToast.getTextOfLatestToast());
        assertEquals(VALID_ID, ((EditText) text.getView().findViewById(R.id.videntity)).getText().toString());
    }

    @Test
    public void cardUploadWithServerDownToastsNetworkError() {
        // With the server gone the upload cannot connect, and the ENETWORK message arrives as a
        // toast on the main looper.
        backend.stop();
        uploadCard();
        idleUntil(() -> ConstErrors.ENETWORK.getMsg().equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedLivenessCapturesAgain() throws Exception {
        RongOcrIdcardResponseBody unknownOrder = new RongOcrIdcardResponseBody();
        unknownOrder.orderId = "not-issued";
        // An order id that BackendStub never issued. replaceOcrVedioFragment jumps straight to the
        // liveness step without uploading a card.
        activity.setRongOcrIdcardResponseBody(unknownOrder);
        RongOcrEntryActivity.replaceOcrVedioFragment(activity);
        awaitRetryState(step("FRAGMENT_VIDEO"));

        // A result text other than verify_success restarts capture within the result callback,
        // because no idling happens before the check.
        capture("验证失败", "best".getBytes());
        assertTrue(capturingAgain());

        // An empty best image also restarts capture at once, even when the result is a success.
        capture(RuntimeEnvironment.getApplication().getString(R.string.verify_success), new byte[0]);
        assertTrue(capturingAgain());

        capture(RuntimeEnvironment.getApplication().getString(R.string.verify_success), "best".getBytes());
        // This time the request reaches the backend, which does not know the order. The toast
        // shows the backend's respMsg.
        idleUntil(this::capturingAgain);
        assertEquals("认证订单不存在", ShadowToast.getTextOfLatestToast());

        backend.stop();
        // With the server stopped, the same capture ends with the ENETWORK toast and another
        // restart.
        capture(RuntimeEnvironment.getApplication().getString(R.string.verify_success), "best".getBytes());
        idleUntil(this::capturingAgain);
        assertEquals(ConstErrors.ENETWORK.getMsg(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceVerifyLogsTheServiceAnswer() {
        Map<String, byte[]> images = new HashMap<>();
        images.put("image_best", "best".getBytes());
        // The controller is called directly and posts multipart form data to FACE_VERIFY_URL.
        // BackendStub adds result_faceid only when every field and at least one non-empty image
        // part arrive, so the logged answer shows the request was complete.
        new RongLiveResultController().imageVerify(images, "delta");
        idleUntil(() -> ShadowLog.getLogsForTag("result").size() > 0);
        assertTrue(ShadowLog.getLogsForTag("result").get(0).msg.contains("result_faceid"));
    }

    /**
     * Answers the last camera request as Android does: the permission screen's result goes to the
     * activity, which ends the request and calls its onRequestPermissionsResult with the recorded code.
     */
    private void answerCamera(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the camera is asked for, so the one-element result array below lines up with
        // requestedPermissions.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void cameraAnswerReachesTheStepThatAsked() {
        // Each step that needs the camera now asks for it, and the test answers each request
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        submit("张三", VALID_ID);
        // The back side asks first. Its grant must open the scanner for SIDE_BACK, showing that
        // the answer goes to the side that asked.
        tapSide(R.id.viconback);
        answerCamera(PackageManager.PERMISSION_GRANTED);
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IDCardScanActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(RongOcrIDcardFragment.SIDE_BACK, scanner.getIntExtra("side", -1));

        tapSide(R.id.viconfront);
        // Denied, so the front side shows the camera-failure toast and no scanner is expected.
        answerCamera(PackageManager.PERMISSION_DENIED);
        assertEquals("获取相机权限失败", ShadowToast.getTextOfLatestToast());

        // The permission is still denied, so the liveness button asks again. The grant must reach
        // the liveness step and open LivenessActivity.
        RongOcrEntryActivity.replaceOcrVedioFragment(activity);
        step("FRAGMENT_VIDEO").getView().findViewById(R.id.loading_layout_livenessBtn).performClick();
        answerCamera(PackageManager.PERMISSION_GRANTED);
        assertEquals(LivenessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
