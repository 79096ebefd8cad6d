/*
 * Drives the app end to end under Robolectric: each test logs in a fresh server account, walks
 * from Home through the category, patient and lot screens to the camera screen, and feeds the
 * camera activity generated JPEGs through onPictureTaken instead of a real sensor. The checks
 * cover what the screens show afterwards: the result screen, the history list, help and flip
 * dialogs, the countdown gate, an expired session and the offline queue. The step helpers at the
 * bottom build on each other in order: login, then calibrate or patientInfo, then camera, then
 * capture. capture asserts that the shutter is enabled and shown, so a test must first open the
 * gate with the countdown or bypass.
 */
package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.PASSWORD;
import static com.renranex.medicaltest.AppTestSupport.api;
import static com.renranex.medicaltest.AppTestSupport.launch;
import static com.renranex.medicaltest.AppTestSupport.newUser;
import static com.renranex.medicaltest.AppTestSupport.next;
import static com.renranex.medicaltest.AppTestSupport.openMenu;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.type;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranex.medicaltest.activity.AddLotActivity;
import com.renranex.medicaltest.activity.AddPatientInfo;
import com.renranex.medicaltest.activity.CameraActivity;
import com.renranex.medicaltest.activity.HomeActivity;
import com.renranex.medicaltest.activity.LoginActivity;
import com.renranex.medicaltest.activity.TestResultActivity;
import com.renranex.medicaltest.activity.TestSubCategoryActivity;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.provider.DataProvider;
import com.renranex.medicaltest.utils.PreferenceStorage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Capture and analysis, the offline queue, the result screen and an analysis in the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * Runs before every test and registers camera index 0 as back-facing with ShadowCamera, so the
     * device under test reports a back camera.
     */
    @Before
    public void deviceHasBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void calibrationCapturePassesShowsResultAndRaisesTestsLeft() throws Exception {
        // A brand-new account has not calibrated yet, so its tests-left counter is expected to
        // read 0 before calibration.
        ActivityController<HomeActivity> home = login(newUser());
        waitUntil(() -> "0".equals(text(home.get(), R.id.tests_count_val)));
        CameraActivity camera = calibrate(home);

        // Finds the two undecorated children of the frame: a view whose class is exactly View is
        // taken as the crop border, and an ImageView without an id as the overlay.
        ImageView overlay = null;
        View border = null;
        RelativeLayout frame = camera.findViewById(R.id.sub_parent_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child.getClass() == View.class) {
                border = child;
            } else if (child instanceof ImageView && child.getId() == View.NO_ID) {
                overlay = (ImageView) child;
            }
        }
        // The overlay bitmap is expected to be 320 pixels high.
        assertEquals(320, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getHeight());
        // the calibration test's crop, "40,60,90,10": left, right, bottom and top in percent
        assertEquals(overlay.getWidth() * 0.4f, border.getX(), 1);
        assertEquals(overlay.getHeight() * 0.1f, border.getY(), 1);
        // The border's width is right minus left: 60 - 40 = 20 percent of the overlay width, with
        // a tolerance of one pixel.
        assertEquals(overlay.getWidth() * 0.2f, border.getLayoutParams().width, 1);
        // The border's height is bottom minus top: 90 - 10 = 80 percent of the overlay height.
        assertEquals(overlay.getHeight() * 0.8f, border.getLayoutParams().height, 1);

        // A photo with a strip is expected to pass, which shows Next and hides the redo button.
        capture(camera, photo(true));
        waitUntil(() -> camera.findViewById(R.id.next_btn).isShown());
        assertTrue(loaded(camera, R.id.tv_response).startsWith("<h1>Calibration: passed</h1>"));
        assertFalse(camera.findViewById(R.id.redo_calib_failed_btn).isShown());
        // For calibration, Next returns RESULT_OK and finishes the screen without starting another
        // one.
        camera.findViewById(R.id.next_btn).performClick();
        assertNull(shadowOf(camera).peekNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());

        // Home was paused in calibrate; once resumed, its counter is expected to reach 10.
        home.resume();
        waitUntil(() -> "10".equals(text(home.get(), R.id.tests_count_val)));
    }

    @Test
    public void analysisWithPatientShowsOnResultScreenAndInHistory() throws Exception {
        // Uses a calibrated account so that Analyze leads on to the camera and not to calibration.
        ActivityController<HomeActivity> home = login(calibratedUser());
        AddPatientInfo patient = patientInfo(home, "Urinalysis", "Glucose and Ketone");
        type(patient, R.id.et_firstname, "Ada");
        type(patient, R.id.et_lastname, "Byron");
        type(patient, R.id.et_patienid, "P-1815");
        patient.findViewById(R.id.btn_finished).performClick();
        AddLotActivity lot = next(patient, AddLotActivity.class);
        type(lot, R.id.et_lot, "LOT-42");
        lot.findViewById(R.id.btn_finished).performClick();
        CameraActivity camera = camera(lot);
        // Bypass skips the countdown; countdownStartResetAndBypassGateTheCapture shows that it
        // enables the shutter.
        camera.findViewById(R.id.bypass_btn).performClick();
        capture(camera, photo(true));
        waitUntil(() -> camera.findViewById(R.id.next_btn).isShown());
        camera.findViewById(R.id.next_btn).performClick();
        // Robolectric does not pass results back on its own, so each parent is handed its child's
        // result code in turn, camera to lot and then lot to patient. Each parent is expected to
        // finish once it gets the result.
        shadowOf(lot).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), null);
        assertTrue(lot.isFinishing());
        shadowOf(patient).receiveResult(lot.getIntent(), shadowOf(lot).getResultCode(), null);
        assertTrue(patient.isFinishing());

        // The result screen is started by the camera screen, not by the lot or patient screens.
        TestResultActivity result = next(camera, TestResultActivity.class);
        assertEquals("Ada", text(result, R.id.patient_name_val));
        assertEquals("P-1815", text(result, R.id.id_label));
        result.findViewById(R.id.quantitative_results).performClick();
        assertTrue(text(result, R.id.result_val).startsWith("Glucose and Ketone: passed\n\nRed: "));
        result.findViewById(R.id.view_graph).performClick();
        assertTrue(loaded(result, R.id.result_webview).startsWith("<div style='text-align: center;'><img src=\"data:image/png;base64,"));
        result.findViewById(R.id.view_picture).performClick();
        // assertSame checks that the result screen shows the very Bitmap instance the camera
        // screen shows, not just an equal copy.
        assertSame(bitmap(camera, R.id.test_img), bitmap(result, R.id.cropped_img));
        // Back to menu finishes the result screen without starting any screen.
        result.findViewById(R.id.back_to_menu).performClick();
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).peekNextStartedActivity());
        // Retake is still clicked on the finishing screen and must open a camera for the same test
        // and the same analysis "id".
        result.findViewById(R.id.retake_picture).performClick();
        Intent retake = next(result, CameraActivity.class).getIntent();
        assertEquals("Glucose and Ketone", ((HydraMember) retake.getParcelableExtra("des")).getTitle());
        // The defaults differ (0 against -1), so the check fails when either intent lacks the "id"
        // extra.
        assertEquals(camera.getIntent().getIntExtra("id", 0), retake.getIntExtra("id", -1));

        home.resume();
        openMenu(home.get(), "Test History");
        // Lets a second of delayed main-looper work run before the history list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView history = (ListView) home.get().findViewById(R.id.select_list);
        // Waits until the first row is a history row, meaning it has a test_name view, and not
        // only until the list has children.
        waitUntil(() -> history.getChildCount() > 0 && history.getChildAt(0).findViewById(R.id.test_name) != null);
        View entry = history.getChildAt(0);
        assertEquals("Glucose and Ketone", text(entry, R.id.test_name));
        // The patient label puts the last name first, on its own line, then the first name.
        assertEquals("Byron\nAda", text(entry, R.id.patient_label));
        assertEquals("ID#\nP-1815", text(entry, R.id.id_label));
        // Expanding the entry shows its web layout, and the web view's loaded data includes the
        // analysis outcome.
        entry.findViewById(R.id.expandicon).performClick();
        assertTrue(entry.findViewById(R.id.webparentLayout).isShown());
        assertTrue(shadowOf((WebView) entry.findViewById(R.id.webview)).getLastLoadData().data.contains("passed"));
    }

    @Test
    public void failingCaptureShowsHelpAndRedo() throws Exception {
        CameraActivity camera = calibrate(login(newUser()));
        // The instructions button opens a help dialog whose web view starts with the calibration
        // steps.
        camera.findViewById(R.id.instructions_timer).performClick();
        assertTrue(dialogText().startsWith("<ol><li>Put the calibration strip"));

        // A blank grey sheet is expected to fail the calibration: redo is shown and Next stays
        // hidden.
        capture(camera, photo(false));
        waitUntil(() -> camera.findViewById(R.id.redo_calib_failed_btn).isShown());
        assertFalse(camera.findViewById(R.id.next_btn).isShown());
        assertTrue(loaded(camera, R.id.tv_response).startsWith("<h1>Calibration: failed"));
        camera.findViewById(R.id.help_calib_failed_btn).performClick();
        assertTrue(dialogText().startsWith("<p>Calibrate your camera"));
        // Redo finishes this screen and starts a new camera screen whose shutter is enabled as
        // soon as it opens.
        camera.findViewById(R.id.redo_calib_failed_btn).performClick();
        assertTrue(camera.isFinishing());
        CameraActivity redo = camera(camera);
        assertTrue(redo.findViewById(R.id.click_btn).isEnabled());
    }

    @Test
    public void twoSidedTestAsksToFlipOnce() throws Exception {
        ActivityController<HomeActivity> home = login(calibratedUser());
        // Skips the patient form here and the lot form on the next line, so the analysis runs
        // without a patient or lot.
        AddLotActivity lot = skip(patientInfo(home, "Rapid Tests", "Drug Screen (two-sided)"), AddLotActivity.class);
        lot.findViewById(R.id.btn_skip).performClick();
        CameraActivity camera = camera(lot);
        camera.findViewById(R.id.bypass_btn).performClick();
        capture(camera, photo(true));
        // After the first side only one flip prompt exists and it is still showing, while Next
        // stays hidden.
        waitUntil(() -> flipPrompts() == 1 && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(camera.findViewById(R.id.next_btn).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.help_close_btn).performClick();

        // The second capture finishes the test: Next appears and the prompt count stays at 1,
        // because getShownDialogs counts every dialog shown so far.
        capture(camera, photo(true));
        waitUntil(() -> camera.findViewById(R.id.next_btn).isShown());
        assertEquals(1, flipPrompts());
    }

    @Test
    public void countdownStartResetAndBypassGateTheCapture() throws Exception {
        ActivityController<HomeActivity> home = login(calibratedUser());
        AddLotActivity lot = skip(patientInfo(home, "Urinalysis", "Urinalysis 10 Parameter"), AddLotActivity.class);
        lot.findViewById(R.id.btn_skip).performClick();
        CameraActivity camera = camera(lot);
        View shutter = camera.findViewById(R.id.click_btn);
        View start = camera.findViewById(R.id.start_btn);
        View reset = camera.findViewById(R.id.reset_timer_btn);
        // The countdown starts at one minute and the shutter stays locked until it runs out or is
        // bypassed.
        assertEquals("01:00", text(camera, R.id.timer_val));
        assertFalse(shutter.isEnabled());

        start.performClick();
        // Idling the main looper for 20 seconds moves the clock on, so the timer reads 60 - 20 =
        // 40 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("00:40", text(camera, R.id.timer_val));
        // While the countdown runs, neither the shutter nor Start can be pressed.
        assertFalse(shutter.isEnabled() || start.isEnabled());
        // Reset returns the timer to 01:00, disables the shutter and Reset itself, and enables
        // Start again.
        reset.performClick();
        assertEquals("01:00", text(camera, R.id.timer_val));
        assertFalse(shutter.isEnabled() || reset.isEnabled());
        assertTrue(start.isEnabled());

        // Bypass opens the gate at once: the shutter and Reset are enabled and Start is disabled,
        // until Reset closes the gate again.
        camera.findViewById(R.id.bypass_btn).performClick();
        assertTrue(shutter.isEnabled() && reset.isEnabled());
        assertFalse(start.isEnabled());
        reset.performClick();
        assertFalse(shutter.isEnabled());

        // run out, the countdown takes the picture itself
        start.performClick();
        // Sixty-one seconds is just past the one-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shutter.isEnabled());
        // After taking the picture itself, the countdown leaves the shutter enabled but invisible.
        assertEquals(View.INVISIBLE, shutter.getVisibility());
    }

    @Test
    public void redoAfterAFailedAnalysisKeepsThePatient() throws Exception {
        ActivityController<HomeActivity> home = login(calibratedUser());
        AddPatientInfo patient = patientInfo(home, "Urinalysis", "Glucose and Ketone");
        type(patient, R.id.et_patienid, "P-2024");
        patient.findViewById(R.id.btn_finished).performClick();
        AddLotActivity lot = next(patient, AddLotActivity.class);
        lot.findViewById(R.id.btn_skip).performClick();
        CameraActivity camera = camera(lot);
        // An analysis started with a patient carries a positive "id" extra into the camera screen.
        assertTrue(camera.getIntent().getIntExtra("id", 0) > 0);
        camera.findViewById(R.id.bypass_btn).performClick();
        capture(camera, photo(false));
        waitUntil(() -> camera.findViewById(R.id.redo_calib_failed_btn).isShown());
        camera.findViewById(R.id.redo_calib_failed_btn).performClick();
        // The camera screen opened by redo must carry the same "id"; the differing defaults, 0 and
        // -1, catch a missing extra.
        assertEquals(camera.getIntent().getIntExtra("id", 0), camera(camera).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void countdownEndingWhileTheScreenIsAwayWaitsForTheUser() throws Exception {
        ActivityController<HomeActivity> home = login(calibratedUser());
        AddLotActivity lot = skip(patientInfo(home, "Urinalysis", "Urinalysis 10 Parameter"), AddLotActivity.class);
        lot.findViewById(R.id.btn_skip).performClick();
        // Keeps the controller rather than the activity so the screen can be paused, stopped and
        // brought back.
        ActivityController<CameraActivity> screen = open(lot, CameraActivity.class).windowFocusChanged(true);
        CameraActivity camera = screen.get();
        RelativeLayout frame = camera.findViewById(R.id.sub_parent_layout);
        // Five children in the frame means the preview and overlay have been set up, as in
        // camera().
        waitUntil(() -> frame.getChildCount() == 5);
        camera.findViewById(R.id.start_btn).performClick();
        // The countdown runs out while the screen is stopped: 61 seconds is just past its one
        // minute.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // After coming back to the foreground with focus, the screen is expected to wait for the
        // user, so a manual capture still finds the shutter enabled and shown.
        screen.restart().start().resume().windowFocusChanged(true);
        waitUntil(() -> frame.getChildCount() == 5);
        capture(camera, photo(true));
        waitUntil(() -> camera.findViewById(R.id.next_btn).isShown());
    }

    @Test
    public void expiredSessionOpensLogin() throws Exception {
        JSONObject user = newUser();
        CameraActivity camera = calibrate(login(user));
        // Replaces the stored access token with one that expired, so the next server call made
        // with it is turned away.
        PreferenceStorage.saveStringPref(camera, "mAccessToken", expiredToken(user.getInt("id"), user.getString("username")));
        capture(camera, photo(true));
        LoginActivity login = next(camera, LoginActivity.class);
        // The login screen is expected to be opened with FLAG_ACTIVITY_CLEAR_TOP, along with a
        // toast about the expired session.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Your session has expired. Please log in again", ShadowToast.getTextOfLatestToast());
        // the login was not saved, so the login screen stays
        assertFalse(waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 1500));
    }

    @Test
    public void offlineCaptureIsQueuedAndUploadedWhenHomeResumes() throws Exception {
        ActivityController<HomeActivity> home = login(newUser());
        CameraActivity camera = calibrate(home);
        // Keeps the previous network so that online can restore it later.
        NetworkInfo network = AppTestSupport.offline(camera);
        capture(camera, photo(true));
        // With no network the capture still ends the screen with RESULT_OK, and the analysis waits
        // as one row in the provider's table.
        waitUntil(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(1, pendingTests(camera));

        // With the network back, resuming Home is expected to upload the queued row and empty the
        // table.
        AppTestSupport.online(camera, network);
        home.resume();
        waitUntil(() -> pendingTests(camera) == 0);
    }

    // ---- steps ----

    /** Logs the account (of newUser()) in; the Home screen's controller, to send it to the background and back. */
    static ActivityController<HomeActivity> login(JSONObject user) throws JSONException {
        // Returns Home's controller rather than its activity so tests can pause and resume it.
        LoginActivity login = launch();
        type(login, R.id.et_email, user.getString("username"));
        type(login, R.id.etpassword, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return open(login, HomeActivity.class);
    }

    /** A new account that has passed the calibration on the server, so it has tests to analyse. */
    static JSONObject calibratedUser() throws JSONException {
        JSONObject user = newUser();
        // Posts an analyzer record with the strip photo, authenticated as the new user through
        // api's login step, so the server counts the account as calibrated.
        api("POST", "/api/analyzers", user.getString("username") + ":" + PASSWORD, new JSONObject().put("userId", user.getInt("id"))
                .put("testId", 1).put("testType", 1).put("scanImage", scanImage(photo(true))).toString());
        return user;
    }

    /** Like AppTestSupport.next, with the controller. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a later peek sees only the
        // next start. setup() runs the activity through create, start and resume.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Begin on Home once the calibration test has loaded; Home goes to the background. */
    static CameraActivity calibrate(ActivityController<HomeActivity> home) {
        // Waits until Home has loaded the calibration test into its web view with a base URL, then
        // presses Begin. Home is then paused, as it would be with the camera screen on top of it.
        waitUntil(() -> shadowOf((WebView) home.get().findViewById(R.id.expand_webview)).getLastLoadDataWithBaseURL() != null);
        home.get().findViewById(R.id.calib_begin_btn).performClick();
        home.pause();
        return camera(home.get());
    }

    /** Home, a category, Analyze on one of its tests and OK on the help: the patient info screen. */
    static AddPatientInfo patientInfo(ActivityController<HomeActivity> home, String category, String test) {
        // Home is paused only after the category screen opens, so it stays in the background for
        // the rest of the flow.
        TestSubCategoryActivity tests = SelectTestTest.openCategory(home.get(), "10", category);
        home.pause();
        SelectTestTest.testRow(tests, test).findViewById(R.id.begin_analysis).performClick();
        // The help dialog shown after Analyze must be closed before the patient info screen
        // starts.
        SelectTestTest.helpDialog().findViewById(R.id.help_close_btn).performClick();
        return next(tests, AddPatientInfo.class);
    }

    /**
     * Presses the form's skip button and returns the screen it starts, asserted to be of the given
     * type.
     */
    static <T extends Activity> T skip(Activity form, Class<T> then) {
        form.findViewById(R.id.btn_skip).performClick();
        return next(form, then);
    }

    /** The camera screen that from started, with the window focus that sets up its preview and overlay. */
    static CameraActivity camera(Activity from) {
        // Window focus is what sets up the preview and overlay; the wait for five frame children
        // makes sure they are in place before any capture.
        CameraActivity camera = open(from, CameraActivity.class).windowFocusChanged(true).get();
        waitUntil(() -> ((RelativeLayout) camera.findViewById(R.id.sub_parent_layout)).getChildCount() == 5);
        return camera;
    }

    /** The shutter: the device's camera hands the activity the photo as a JPEG. */
    static void capture(CameraActivity camera, byte[] jpeg) {
        View shutter = camera.findViewById(R.id.click_btn);
        // Fails a test that tries to shoot while the countdown gate is closed. The activity's
        // private "camera" field is read by reflection and passed back as the camera that took the
        // picture.
        assertTrue(shutter.isEnabled() && shutter.isShown());
        camera.onPictureTaken(jpeg, (Camera) ReflectionHelpers.getField(camera, "camera"));
    }

    /** A 640x480 JPEG as the sensor takes it: a test strip's coloured pads, or a blank grey sheet. */
    static byte[] photo(boolean strip) {
        // Fills a 640x480 bitmap with grey (200, 200, 200). A strip adds 16 pads, each 20 pixels
        // wide, every 40 pixels from x = 0 to 600. Each pad's red rises and blue falls with x: x =
        // 0 gives (40, 120, 200) and x = 600 gives (190, 120, 50). The bitmap is compressed as
        // JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 200, 200));
        if (strip) {
            Paint pad = new Paint();
            for (int x = 0; x < 640; x += 40) {
                pad.setColor(Color.rgb(40 + x / 4, 120, 200 - x / 4));
                canvas.drawRect(x, 0, x + 20, 480, pad);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static String scanImage(byte[] picture) {
        // Wraps the JPEG as a base64 data URI, the form sent as scanImage.
        return "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(picture);
    }

    /** A token of the stand-in server's kind whose time ran out long ago. */
    static String expiredToken(int userId, String username) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/api-data.json")), StandardCharsets.UTF_8);
        String secret = data.replaceFirst("(?s).*\"jwtSecret\": \"([^\"]*)\".*", "$1");
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // Builds a JWT: the base64url header and claims, without padding and joined by a dot. The
        // claims were issued at second 1000 and expired at 4600, one hour later and long past.
        String body = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(("{\"userId\":" + userId + ",\"username\":\"" + username + "\",\"iat\":1000,\"exp\":4600}")
                .getBytes(StandardCharsets.UTF_8));
        // Signs header.claims with HMAC-SHA256 using the server's secret, so the token is well
        // formed and only its expiry should make the server reject it.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return body + "." + base64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }

    static int flipPrompts() {
        // Counts, across every dialog shown so far, those whose help_view is a TextView mentioning
        // "flip". Help dialogs whose help_view is a WebView are not counted.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(R.id.help_view);
            if (text instanceof TextView && ((TextView) text).getText().toString().contains("flip")) {
                count++;
            }
        }
        return count;
    }

    /** What the help dialog shown last loaded. */
    static String dialogText() {
        // Reads the data of the last loadData call on the latest dialog's web view, the kind of
        // help view that dialogText expects.
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.help_view)).getLastLoadData().data;
    }

    static int pendingTests(Context context) {
        // Each row in the provider's table is one analysis waiting for upload; try-with-resources
        // closes the cursor after counting.
        try (Cursor cursor = context.getContentResolver().query(DataProvider.TABLE_NAME_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    static Bitmap bitmap(Activity activity, int imageViewId) {
        // Works only when the ImageView holds a BitmapDrawable, as the two screens compared above
        // do.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    static String loaded(Activity activity, int webViewId) {
        // Returns what was loaded through loadData; content loaded with loadDataWithBaseURL is not
        // seen here.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadData().data;
    }
}
