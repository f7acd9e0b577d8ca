package com.talvelor.lockify;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetLoansListModel;
import com.talvelor.lockify.retrofitModel.LoginModel;
import com.talvelor.lockify.server.ApiServer;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import com.talvelor.lockify.utils.AppUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * What the tests share: the API stand-in on this machine, agents and devices made through the
 * app's own ApiInterface, and waiting for the stand-in's answers on the main looper.
 */
public final class Harness {
    /**
     * Static per class loader: each new Robolectric sandbox sees false again, and the server it
     * then starts finds the port taken.
     */
    private static boolean serverStarted;
    /**
     * Seeded from the clock so the numbers differ from run to run; at most 8 digits.
     */
    private static long serial = System.nanoTime() % 100_000_000L;

    private Harness() {
    }

    public static void startServer() throws IOException {
        if (!serverStarted) {
            try {
                new ApiServer(ApiServer.DEFAULT_PORT).start();
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
            // Set even when the port was taken, since the server is already answering.
            serverStarted = true;
        }
    }

    public static ApiInterface api() {
        // Built through the app's own ApiClient, so the tests' requests go where the app's go.
        return ApiClient.getInstance(context()).getClient().create(ApiInterface.class);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call takes the next serial, left-pads it with 9s and keeps the last length digits:
     * serial 1234567 gives "9991234567" for length 10 and "34567" for length 5.
     */
    public static String uniqueDigits(int length) {
        String digits = String.valueOf(serial++);
        while (digits.length() < length) {
            digits = "9" + digits;
        }
        return digits.substring(digits.length() - length);
    }

    /** A new IMEI: 14 fresh digits and the check digit that AppUtil accepts. */
    public static String newImei() {
        String body = uniqueDigits(14);
        // The loop has no bound; it ends only when AppUtil.validateImei accepts a check digit.
        for (int check = 0; ; check++) {
            if (AppUtil.validateImei(body + check)) {
                return body + check;
            }
        }
    }

    /** Signs a new agent up and logs it in through the API, and stores it as the app does. */
    public static String newAgent(String name, String password) throws IOException {
        String phone = uniqueDigits(10);
        JsonObject signUp = new JsonObject();
        signUp.addProperty("name", name);
        signUp.addProperty("phone", phone);
        signUp.addProperty("password", password);
        signUp.addProperty("agent_shop", name + " Mobiles");
        api().proceedSignUp(signUp).execute();
        // The login answer carries the id the server gave the agent, stored as text the way the
        // app stores it.
        LoginModel agent = api().login(credentials(phone, password)).execute().body();
        SharedPrefManager prefManager = SharedPrefManager.getInstance(context());
        prefManager.saveUserId(String.valueOf(agent.getId()));
        prefManager.saveUserName(agent.getName());
        return phone;
    }

    public static JsonObject credentials(String phone, String password) {
        JsonObject login = new JsonObject();
        login.addProperty("phone", phone);
        login.addProperty("password", password);
        return login;
    }

    public static String agentId() {
        return SharedPrefManager.getInstance(context()).getUserId();
    }

    public static void registerDevice(String customer, String imei, String imei2) throws IOException {
        JsonObject device = new JsonObject();
        // Taken from the IMEI so each device gets its own loan id.
        device.addProperty("loan_id", "LN-" + imei);
        device.addProperty("customer", customer);
        device.addProperty("phone", "9000000000");
        device.addProperty("email", "buyer@example.com");
        device.addProperty("finance_by", "Others");
        device.addProperty("down_payment", "2000");
        device.addProperty("emi_amount", "1500");
        device.addProperty("no_of_emi", "6");
        device.addProperty("imei", imei);
        device.addProperty("second_imei", imei2);
        // Sent as a number; throws unless an agent id is stored first.
        device.addProperty("agent_id", Integer.valueOf(agentId()));
        api().registerDevice(device).execute();
    }

    public static List<GetLoansListModel> loans() throws IOException {
        return api().getLoanList(agentId()).execute().body().getData();
    }

    /** Runs the main looper until the condition holds, as the stand-in's answers arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten seconds before the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Retrofit delivers answers by posting to the main looper; idle runs those callbacks,
            // and the sleep gives the server thread time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }

    /** Waits for a SweetAlertDialog, other than the progress dialog, with this title. */
    public static SweetAlertDialog waitForAlert(String title) {
        waitUntil(() -> alert() != null && title.equals(alert().getTitleText()));
        return alert();
    }

    public static SweetAlertDialog alert() {
        // Only the latest dialog is checked, so an alert under a newer dialog is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof SweetAlertDialog && dialog.isShowing()
                && ((SweetAlertDialog) dialog).getAlertType() != SweetAlertDialog.PROGRESS_TYPE) {
            return (SweetAlertDialog) dialog;
        }
        return null;
    }

    public static void press(SweetAlertDialog dialog, int button) {
        View view = dialog.findViewById(button);
        view.performClick();
        // Runs what the click posted before the caller looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The word shown over an image-only button: the TextView beside it in its frame. */
    public static TextView word(Activity activity, int button) {
        // The layout puts the word as the second child of the button's parent.
        return (TextView) ((ViewGroup) activity.findViewById(button).getParent()).getChildAt(1);
    }

    /**
     * Scrolls a button's word into view and taps its middle as a finger does, down and up through
     * the screen's window, so the touch reaches the button only if the word lets it through.
     */
    public static void tapWord(Activity activity, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView word = word(activity, button);
        assertTrue(word.isShown());
        // Scrolled into view first, so the centre of the word lies inside the window.
        word.requestRectangleOnScreen(new Rect(0, 0, word.getWidth(), word.getHeight()), true);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // Window coordinates, because the events go to the decor view.
        float x = at[0] + word.getWidth() / 2f;
        float y = at[1] + word.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void confirm(SweetAlertDialog dialog) {
        press(dialog, cn.pedant.SweetAlert.R.id.confirm_button);
    }
}
