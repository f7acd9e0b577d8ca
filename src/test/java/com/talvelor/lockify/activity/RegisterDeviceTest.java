/*
 * Drives the device registration screen in Robolectric against the local API server, which Harness
 * starts before each test; setup then creates an agent and opens a fresh screen. The helpers write
 * straight into the form's fields. Each test presses a button, reads the alert that follows
 * (waiting for it when the answer comes from the server), and checks through Harness.loans() what
 * the server stored. Scanning is tested without a camera: the test takes the processor from the
 * screen's barcode detector and hands it made-up detections.
 */
package com.talvelor.lockify.activity;

import static com.talvelor.lockify.Harness.alert;
import static com.talvelor.lockify.Harness.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.talvelor.lockify.Harness;
import com.talvelor.lockify.R;
import com.talvelor.lockify.utils.AppUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest {
    private RegisterDeviceActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.newAgent("Vijay", "pw8");
        activity = Robolectric.setupActivity(RegisterDeviceActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills every field with a value that passes the screen's checks. The spinner goes to position
     * 1 because the order test shows an untouched spinner is refused, and the terms box is ticked
     * because an unticked one raises the last alert. The caller picks both IMEIs, so a test can
     * pass a taken one or a fresh one.
     */
    private void fillForm(String imei, String imei2) {
        type(R.id.txtLoanAcNo, "LN-77");
        type(R.id.txtName, "Zoya Khan");
        type(R.id.txtMobileNo, "9811122233");
        type(R.id.txtEmail, "zoya@example.com");
        ((Spinner) activity.findViewById(R.id.spinFinanceBy)).setSelection(1);
        type(R.id.txtDownPayment, "3000");
        type(R.id.txtEmiAmount, "1200");
        type(R.id.txtNoOfEmi, "10");
        type(R.id.txtFirstIMEI, imei);
        type(R.id.txtSecondImeiNo, imei2);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
    }

    @Test
    public void registeringAddsTheDeviceForTheAgent() throws Exception {
        String imei = Harness.newImei();
        fillForm(imei, Harness.newImei());
        activity.findViewById(R.id.btnSubmit).performClick();

        // The submit goes to the server, so the result alert appears later and is waited for by
        // its title; confirming a success alert then closes the screen.
        SweetAlertDialog dialog = waitForAlert(activity.getString(R.string.titleRegisterDevice));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
        assertEquals("Device registered successfully", dialog.getContentText());
        Harness.confirm(dialog);
        assertTrue(activity.isFinishing());
        assertEquals("Zoya Khan", Harness.loans().get(0).getCustomer());
        // What the server stores is the text of the spinner's second entry, not its position.
        assertEquals(activity.getResources().getStringArray(R.array.financeTypeArray)[1], Harness.loans().get(0).getFinanceBy());
        assertEquals(imei, Harness.loans().get(0).getImei());
    }

    @Test
    public void checksRunInFormOrderOneAlertAtATime() throws Exception {
        // Each step changes one input, presses submit and expects the alert of the next check that
        // still fails, which shows the checks run in form order and stop at the first failure. A
        // two-digit mobile number gets past its check. Both 490154203237517 and the 14-digit
        // 35693803564380 get a "valid IMEI" alert.
        String[][] steps = {
                {null, activity.getString(R.string.contentLoanAcNo)},
                {"txtLoanAcNo:LN-1", activity.getString(R.string.contentName)},
                {"txtName:Zoya", activity.getString(R.string.contentMobileNo)},
                {"txtMobileNo:98", activity.getString(R.string.contentEmail)},
                {"txtEmail:z@example.com", activity.getString(R.string.contentFinanceBy)},
                {"spinner", activity.getString(R.string.contentDownPayment)},
                {"txtDownPayment:1", activity.getString(R.string.contentEmiAmount)},
                {"txtEmiAmount:1", activity.getString(R.string.contentNoOfEmi)},
                {"txtNoOfEmi:1", "Enter First Device IMEI"},
                {"txtFirstIMEI:490154203237517", "Enter Valid First Device IMEI"},
                {"txtFirstIMEI:490154203237518", "Enter Second Device IMEI"},
                {"txtSecondImeiNo:35693803564380", "Enter Valid Second Device IMEI"},
                {"txtSecondImeiNo:356938035643809", activity.getString(R.string.contentTermsAndCondition)},
        };
        for (String[] step : steps) {
            if ("spinner".equals(step[0])) {
                ((Spinner) activity.findViewById(R.id.spinFinanceBy)).setSelection(2);
            } else if (step[0] != null) {
                // The id name is looked up at run time, so "txtLoanAcNo:LN-1" writes LN-1 into
                // R.id.txtLoanAcNo. None of these values contains a colon.
                String[] field = step[0].split(":");
                type(activity.getResources().getIdentifier(field[0], "id", activity.getPackageName()), field[1]);
            }
            activity.findViewById(R.id.btnSubmit).performClick();
            // These alerts come from the screen's own checks, so one can be read right after the
            // click; dismissing it closes it before the next step submits again.
            SweetAlertDialog dialog = alert();
            assertEquals(step[0], step[1], dialog.getContentText());
            dialog.dismiss();
        }
        assertTrue(Harness.loans().isEmpty());
    }

    @Test
    public void imeiRuleIsFifteenDigitsWithALuhnCheckDigit() {
        // The expected rule is the Luhn check. In 490154203237518, double every second digit going
        // left from the 1 before the check digit and add the digits of each product: that gives
        // 30. The other digits also add to 30, and 60 is a multiple of 10. Ending in 7 gives 59
        // instead, so that number is refused, as are 14 or 16 digits, a letter and null.
        assertTrue(AppUtil.validateImei("490154203237518"));
        assertTrue(AppUtil.validateImei("356938035643809"));
        assertFalse(AppUtil.validateImei("49015420323751"));
        assertFalse(AppUtil.validateImei("4901542032375180"));
        assertFalse(AppUtil.validateImei("490154203237517"));
        assertFalse(AppUtil.validateImei("49015420323751a"));
        assertFalse(AppUtil.validateImei(null));
    }

    @Test
    public void aDuplicateImeiShowsTheServersMessageAndKeepsTheForm() throws Exception {
        String taken = Harness.newImei();
        // Registering the same IMEI first through Harness makes the form's submit meet the
        // server's duplicate refusal.
        Harness.registerDevice("First Buyer", taken, Harness.newImei());
        fillForm(taken, Harness.newImei());
        activity.findViewById(R.id.btnSubmit).performClick();

        SweetAlertDialog dialog = waitForAlert(activity.getString(R.string.titleRegisterDevice));
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertEquals("IMEI already registered with another device", dialog.getContentText());
        Harness.confirm(dialog);
        // After the refusal the screen stays open with the entered IMEI kept, and the server still
        // holds only the first device.
        assertFalse(activity.isFinishing());
        assertEquals(taken, text(R.id.txtFirstIMEI));
        assertEquals(1, Harness.loans().size());
    }

    private static Detector.Detections<Barcode> scanned(String value) {
        // An IMEI barcode carries the number as plain text.
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        // The single barcode goes in at key 0, with empty frame metadata and the detector reported
        // as operational.
        return new Detector.Detections<>(items, new Frame.Metadata(), true);
    }

    /** The processor the screen set on its detector, which the camera's frames reach through it. */
    @SuppressWarnings("unchecked")
    private Detector.Processor<Barcode> processor() throws Exception {
        // Takes the Detector field whose declared type is exactly Processor and reads it from the
        // screen's barcodeDetector; if there is no such field, the test fails with an
        // AssertionError.
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                return (Detector.Processor<Barcode>) field.get(activity.barcodeDetector);
            }
        }
        throw new AssertionError("no processor");
    }

    @Test
    public void aScanFillsTheImeiOfThePressedButtonOnlyWhenValid() throws Exception {
        // Which scan button is pressed decides which IMEI field a scan may fill; here it is the
        // second one.
        activity.findViewById(R.id.btnScanSecond).performClick();
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.isShowing());

        // Detections go straight to the processor, as camera frames would, and idling the main
        // looper runs any UI work it posted. Since 12345 is not a valid IMEI, the dialog stays
        // open and the field stays empty.
        processor().receiveDetections(scanned("12345"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isShowing());
        assertEquals("", text(R.id.txtSecondImeiNo));

        // A valid 15-digit IMEI closes the scanner and fills only the second field.
        processor().receiveDetections(scanned("490154203237518"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isShowing());
        assertEquals("490154203237518", text(R.id.txtSecondImeiNo));
        assertEquals("", text(R.id.txtFirstIMEI));
    }
}
