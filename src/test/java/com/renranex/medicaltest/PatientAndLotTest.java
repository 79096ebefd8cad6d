/*
 * Walks from Home through a category, a test, its help dialog, the patient form and the lot screen
 * to the camera. It checks the extras passed along, the patient saved on the server, a test
 * surviving a Parcel round trip, scanned codes filling lot and expiry, and forms left empty
 * sending nothing. patientInfo reaches the patient form, lotScreen builds on it, and pick chooses
 * an entry from a field's list dialog.
 */
package com.renranex.medicaltest;

import static com.renranex.medicaltest.AppTestSupport.clickRow;
import static com.renranex.medicaltest.AppTestSupport.login;
import static com.renranex.medicaltest.AppTestSupport.next;
import static com.renranex.medicaltest.AppTestSupport.text;
import static com.renranex.medicaltest.AppTestSupport.type;
import static com.renranex.medicaltest.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.renranex.medicaltest.activity.AddLotActivity;
import com.renranex.medicaltest.activity.AddPatientInfo;
import com.renranex.medicaltest.activity.CameraActivity;
import com.renranex.medicaltest.activity.TestSubCategoryActivity;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.PatientInfo;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientAndLotTest {

    /** From Home: Urinalysis, Analyze on its 10 parameter test, OK in the help dialog. */
    private static AddPatientInfo patientInfo() {
        TestSubCategoryActivity tests = SelectTestTest.openCategory(login(), "5", "Urinalysis");
        SelectTestTest.testRow(tests, "Urinalysis 10 Parameter").findViewById(R.id.begin_analysis).performClick();
        SelectTestTest.helpDialog().findViewById(R.id.help_close_btn).performClick();
        return next(tests, AddPatientInfo.class);
    }

    /**
     * Skip on the patient form leads straight to the lot screen, so lot tests need not fill in
     * patient fields.
     */
    private static AddLotActivity lotScreen() {
        AddPatientInfo info = patientInfo();
        info.findViewById(R.id.btn_skip).performClick();
        return next(info, AddLotActivity.class);
    }

    /**
     * Clicks the field to open its list dialog and clicks the row with the given text. It then
     * waits for the dialog to close, so the next pick's getLatestDialog finds the new dialog.
     */
    private static void pick(Activity activity, int field, String item) {
        activity.findViewById(field).performClick();
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishedSavesThePatientAndOpensTheLotScreenWithItsId() throws Exception {
        AddPatientInfo info = patientInfo();
        // The chosen test arrives in the "des" extra as a HydraMember.
        assertEquals("Urinalysis 10 Parameter", ((HydraMember) info.getIntent().getParcelableExtra("des")).getTitle());
        // This test presets the specimen as "Urine" before the user picks another one.
        assertEquals("Urine", text(info, R.id.et_specimen));
        type(info, R.id.et_firstname, "Ann");
        type(info, R.id.et_lastname, "Lee");
        type(info, R.id.et_patienid, "P-1001");
        pick(info, R.id.et_specimen, "Blood");
        pick(info, R.id.color_spinner, "Amber");
        pick(info, R.id.clartity_spinner, "Cloudy");
        assertEquals("Blood", text(info, R.id.et_specimen));
        assertEquals("Amber", text(info, R.id.color_spinner));
        assertEquals("Cloudy", text(info, R.id.clartity_spinner));

        info.findViewById(R.id.btn_finished).performClick();
        Intent lot = next(info, AddLotActivity.class).getIntent();
        // The lot screen gets the saved patient's server id (above 0), testType 1, the test and
        // the serialized PatientInfo.
        assertTrue(lot.getIntExtra("id", 0) > 0);
        assertEquals(1, lot.getIntExtra("testType", 0));
        assertEquals("Urinalysis 10 Parameter", ((HydraMember) lot.getParcelableExtra("des")).getTitle());
        PatientInfo patient = (PatientInfo) lot.getSerializableExtra("patientinfo");
        // Joins four fields to check first name, last name, patient id and specimen in one assert.
        assertEquals("Ann Lee P-1001 Blood", patient.getFname() + " " + patient.getLname() + " " + patient.getPatentid() + " " + patient.getSpecimen());
        JSONObject saved = AppTestSupport.api("GET", "/api/patients/" + lot.getIntExtra("id", 0),
                AppTestSupport.USER + ":" + AppTestSupport.PASSWORD, null);
        // Color and clarity are checked on the server's record of the saved patient.
        assertEquals("Amber Cloudy", saved.getString("color") + " " + saved.getString("clarity"));
    }

    @Test
    public void theTestHandedToTheNextScreenSurvivesTheParcel() {
        // the server's Protein Strip as a server that leaves out timer and dualSide sends it
        JSONObject json = AppTestSupport.api("GET", "/api/tests/4", null, null);
        json.remove("timer");
        json.remove("dualSide");
        HydraMember test = new Gson().fromJson(json.toString(), HydraMember.class);
        Parcel parcel = Parcel.obtain();
        // Writes the whole Intent with the test extra into a Parcel, exercising HydraMember's own
        // parceling.
        new Intent().putExtra("des", test).writeToParcel(parcel, 0);
        // Rewinds the Parcel before reading; otherwise reading would start past the written data.
        parcel.setDataPosition(0);
        HydraMember copy = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("des");
        assertEquals("Protein Strip", copy.getTitle());
        // With timer and dualSide absent from the JSON, the copy must still read 0 for getTimer
        // and getAnalysis, and keep id 4.
        assertEquals(0, (int) copy.getTimer());
        assertEquals(0, (int) copy.getAnalysis());
        assertEquals(4, (int) copy.getIdval());
    }

    @Test
    public void scannedCodeFillsLotAndExpiryAndFinishedOpensTheCamera() {
        AddLotActivity lot = lotScreen();
        lot.findViewById(R.id.scan_qrcode).performClick();
        // The scan button starts the zxing CaptureActivity, whose result is then fed back as if a
        // code had been scanned.
        Intent scan = shadowOf(lot).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(lot).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "(17)271231(10)LOT-4711"));
        // The value after (10) fills the lot field and the value after (17) the expiry field.
        assertEquals("LOT-4711", text(lot, R.id.scan_lot));
        assertEquals("271231", text(lot, R.id.scan_exp));

        lot.findViewById(R.id.btn_finished).performClick();
        // The camera is started only after some work completes, so the test waits for the start
        // before checking its extras.
        waitUntil(() -> shadowOf(lot).peekNextStartedActivity() != null);
        Intent camera = shadowOf(lot).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getIntExtra("id", 0) > 0);
        assertEquals(1, camera.getIntExtra("testType", 0));
        assertEquals("Urinalysis 10 Parameter", ((HydraMember) camera.getParcelableExtra("des")).getTitle());
    }

    @Test
    public void emptyPatientFormSendsNothing() {
        AddPatientInfo info = patientInfo();
        // Clears the preset specimen so a required field is empty.
        type(info, R.id.et_specimen, "");
        Dialog before = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.btn_finished).performClick();
        // The condition never holds, so this only gives the app time to act before the checks.
        waitUntil(() -> false, 1000);
        // The same latest dialog means no new dialog, such as a sending one, appeared after the
        // click.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void emptyLotShowsTheLocalizedErrorAndACodeWithoutThePatternTheToast() {
        AddLotActivity lot = lotScreen();
        lot.findViewById(R.id.btn_finished).performClick();
        // An empty lot sets this error on the lot field instead of going on.
        assertEquals("Enter the lot number or scan the barcode first", ((EditText) lot.findViewById(R.id.et_lot)).getError().toString());

        // The qrimage view also starts the scanner.
        lot.findViewById(R.id.qrimage).performClick();
        shadowOf(lot).receiveResult(shadowOf(lot).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "LOT-4711"));
        // A code without the (17)/(10) parts is rejected with a toast and leaves the lot field
        // empty.
        assertEquals("Invalid lot barcode", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(lot, R.id.scan_lot));
        waitUntil(() -> false, 1000);
        // After a pause for the app to act, no camera has been started.
        assertNull(shadowOf(lot).getNextStartedActivity());
    }
}
