/*
 * Drives the sign-up and login screens under Robolectric against the local ApiServer that Harness
 * starts, by typing into fields, clicking buttons and waiting on the main looper for the
 * SweetAlertDialog that answers. Each outcome is then checked outside the screen, through the
 * app's ApiInterface or the agent id and name kept in SharedPrefManager. Every agent gets a fresh
 * phone number from Harness.uniqueDigits, so tests can share one server without clashing accounts.
 * LoginActivity skips to the dashboard whenever an agent id is stored, so tests that need the
 * login form first delete the id that Harness.newAgent saved.
 */
package com.talvelor.lockify;

import static com.talvelor.lockify.Harness.alert;
import static com.talvelor.lockify.Harness.confirm;
import static com.talvelor.lockify.Harness.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talvelor.lockify.activity.DashboardActivity;
import com.talvelor.lockify.activity.LoginActivity;
import com.talvelor.lockify.activity.SignInActivity;
import com.talvelor.lockify.retrofitModel.LoginModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    @Before
    public void setUp() throws Exception {
        // Only the first call in a JVM binds the server; a BindException from a port already held
        // is taken to mean a server from an earlier sandbox is running, and it is reused.
        Harness.startServer();
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the
     * screen has no such view.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpCreatesAnAgentThatCanLogIn() throws Exception {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        // Worked example: with serial at 1234, "1234" is padded on the left with 9s to
        // "9999991234"; longer serials keep only their last 10 digits.
        String phone = Harness.uniqueDigits(10);
        type(activity, R.id.txtName, "Asha");
        type(activity, R.id.txtMobileNo, phone);
        type(activity, R.id.txtShopName, "Asha Mobiles");
        type(activity, R.id.txtPassword, "secret1");
        activity.findViewById(R.id.btnProceed).performClick();

        // The sign-up answer arrives asynchronously, so this runs the main looper for up to 10
        // seconds until a non-progress alert with this title is showing, and fails the test
        // otherwise.
        SweetAlertDialog dialog = waitForAlert(activity.getString(R.string.titleSignUp));
        assertEquals("Sign up successful, you can log in now", dialog.getContentText());
        confirm(dialog);
        // The confirm button of the success alert closes the sign-up screen.
        assertTrue(activity.isFinishing());

        // Logging in directly proves the account exists on the server with the shop name typed on
        // the form; status "S" is the server's success marker.
        LoginModel agent = Harness.api().login(Harness.credentials(phone, "secret1")).execute().body();
        assertEquals("S", agent.getStatus());
        assertEquals("Asha Mobiles", agent.getShop());
    }

    @Test
    public void signUpWithAnEmptyFieldAlertsAndSendsNothing() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        type(activity, R.id.txtName, "Asha");
        // A mobile number of only spaces must count as empty.
        type(activity, R.id.txtMobileNo, "   ");
        activity.findViewById(R.id.btnProceed).performClick();

        // No wait is needed because validation alerts are shown on the click itself, before any
        // request is made.
        SweetAlertDialog dialog = alert();
        assertEquals(activity.getString(R.string.titleMobileNo), dialog.getTitleText());
        assertEquals(activity.getString(R.string.contentMobileNo), dialog.getContentText());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loginStoresTheAgentAndOpensTheDashboard() throws Exception {
        String phone = Harness.newAgent("Ravi", "pass123");
        // Without this, the id stored by newAgent would make the login screen skip straight to the
        // dashboard.
        SharedPrefManager.getInstance(Harness.context()).deleteUserId();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.txtMobileNo, phone);
        type(activity, R.id.txtPassword, "pass123");
        activity.findViewById(R.id.btnProceed).performClick();

        // The login answer is asynchronous, and the screen finishes only once it arrives.
        Harness.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi", SharedPrefManager.getInstance(activity).getUsername());
        assertTrue(!Harness.agentId().isEmpty());

        // An agent already stored goes straight on.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // This second screen finds the id saved by the first login and finishes during setup
        // without showing the form.
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusals() throws Exception {
        String phone = Harness.newAgent("Meena", "right-pass");
        SharedPrefManager.getInstance(Harness.context()).deleteUserId();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        type(activity, R.id.txtMobileNo, phone);
        // The password is still empty here, so validation stops before any request is made.
        activity.findViewById(R.id.btnProceed).performClick();
        assertEquals(activity.getString(R.string.titlePassword), alert().getTitleText());

        type(activity, R.id.txtPassword, "wrong-pass");
        // Dismissing the validation alert leaves the server's answer as the only alert that
        // alert() can return.
        alert().dismiss();
        activity.findViewById(R.id.btnProceed).performClick();
        SweetAlertDialog dialog = waitForAlert(activity.getString(R.string.titleLogin));
        assertEquals("Invalid mobile number or password", dialog.getContentText());
        // A refused login must store no agent id.
        assertNull(Harness.agentId());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void signUpLinkOpensSignUp() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.lblSignUp).performClick();
        // The shadow records started intents instead of launching them, so the target class is
        // read from the recorded intent.
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
