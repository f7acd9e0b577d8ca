/*
 * Exercises DashboardActivity, its counters, cards and logout, and the fragments its bottom
 * navigation swaps into R.id.container, against the local ApiServer. Each test first creates an
 * agent through Harness, which stores the agent id in SharedPrefManager where the dashboard reads
 * it. A test that needs the server to fail stores the id "987654", which no created agent has.
 * Answers arrive asynchronously, so tests run the main looper with waitUntil or waitForAlert
 * before asserting. Taps on image-only buttons go through Harness.tapWord, so they land on the
 * visible word and pass through real touch dispatch.
 */
package com.talvelor.lockify;

import static com.talvelor.lockify.Harness.waitForAlert;
import static com.talvelor.lockify.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.talvelor.lockify.activity.DashboardActivity;
import com.talvelor.lockify.activity.InstallationVideoActivity;
import com.talvelor.lockify.activity.LoginActivity;
import com.talvelor.lockify.activity.ProfileActivity;
import com.talvelor.lockify.activity.QrCodeActivity;
import com.talvelor.lockify.activity.RegisterDeviceActivity;
import com.talvelor.lockify.activity.RemovedUsersActivity;
import com.talvelor.lockify.activity.RunningDeviceQrActivity;
import com.talvelor.lockify.activity.SupportActivity;
import com.talvelor.lockify.fragment.DeviceListFragment;
import com.talvelor.lockify.fragment.HomeFragment;
import com.talvelor.lockify.fragment.SupportFragment;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countersFollowTheAgentsDevices() throws Exception {
        Harness.newAgent("Kiran", "pw1");
        // Two devices are registered, then the first one in the loan list is deleted, so the
        // expected counts below are: one active, one removed, and two keys used.
        Harness.registerDevice("Alpha", Harness.newImei(), Harness.newImei());
        Harness.registerDevice("Beta", Harness.newImei(), Harness.newImei());
        JsonObject remove = new JsonObject();
        remove.addProperty("userId", Harness.loans().get(0).getId());
        Harness.api().delete_user(remove).execute();

        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        // The used-key counter is empty until the counts answer is applied, so its first non-empty
        // value shows that all counters have been filled.
        waitUntil(() -> !text(activity, R.id.lblUsedKeyCount).isEmpty());
        assertEquals("1", text(activity, R.id.lblTodayActivationCount));
        assertEquals("1", text(activity, R.id.lblActiveDeviceCount));
        assertEquals("0", text(activity, R.id.lblPendingDevicesCount));
        assertEquals("0", text(activity, R.id.lblLockedDeviceCount));
        assertEquals("1", text(activity, R.id.lblRemovedDeviceCount));
        assertEquals("2", text(activity, R.id.lblUsedKeyCount));
        // No keys were bought, so none are counted as bought or left.
        assertEquals("0", text(activity, R.id.lblTotalKeyCount));
        assertEquals("0", text(activity, R.id.lblAvailableKey));
        assertEquals("0", text(activity, R.id.lblBalanceKeyCount));
    }

    @Test
    public void aFailedCountsCallAlertsAndLeavesTheCounters() {
        // This id overwrites any stored one, so the counts request is made for an agent the server
        // does not know.
        SharedPrefManager.getInstance(Harness.context()).saveUserId("987654");
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        SweetAlertDialog dialog = waitForAlert(activity.getString(R.string.titleCounts));
        assertEquals(activity.getString(R.string.contentnoData), dialog.getContentText());
        // After a failed request the counters keep their initial empty text instead of showing
        // zeros.
        assertEquals("", text(activity, R.id.lblUsedKeyCount));
    }

    @Test
    public void cardsOpenTheirScreensAndBackClosesThem() throws Exception {
        Harness.newAgent("Lata", "pw2");
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        waitUntil(() -> !text(activity, R.id.lblUsedKeyCount).isEmpty());
        // The slider is expected to hold exactly one child view.
        assertEquals(1, ((ImageSlider) activity.findViewById(R.id.image_slider)).getChildCount());

        // Pairs each dashboard card's view id with the screen its click must start.
        Object[][] cards = {
                {R.id.cardQrCode, QrCodeActivity.class},
                {R.id.cardRunningQr, RunningDeviceQrActivity.class},
                {R.id.cardRegisterDevice, RegisterDeviceActivity.class},
                {R.id.cardSupport, SupportActivity.class},
                {R.id.cardInstallationVideo, InstallationVideoActivity.class},
                {R.id.cardRemoveDevices, RemovedUsersActivity.class},
        };
        // getNextStartedActivity takes the oldest recorded intent off the queue, so checking right
        // after each click matches each card with its own intent.
        for (Object[] card : cards) {
            activity.findViewById((Integer) card[0]).performClick();
            assertEquals(((Class<?>) card[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The profile button is image-only, so tapWord touches the word laid over it.
        Harness.tapWord(activity, R.id.imageViewProfile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Each of these screens is set up on its own, and tapping its back word must finish it.
        Class<?>[] withBack = {QrCodeActivity.class, SupportActivity.class, InstallationVideoActivity.class, RunningDeviceQrActivity.class};
        for (Class<?> screen : withBack) {
            Activity opened = Robolectric.setupActivity(screen.asSubclass(Activity.class));
            Harness.tapWord(opened, R.id.imageViewBack);
            // The screen name is the failure message, so an assertion error names the screen whose
            // back did nothing.
            assertTrue(screen.getName(), opened.isFinishing());
        }
        Activity runningQr = Robolectric.setupActivity(RunningDeviceQrActivity.class);
        // FLAG_SECURE on the running-device QR screen keeps its window out of screenshots and
        // non-secure displays.
        assertTrue((runningQr.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void bottomNavigationSwitchesTabs() throws Exception {
        Harness.newAgent("Nila", "pw3");
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        Object[][] tabs = {
                {R.id.nav_device_list, DeviceListFragment.class},
                {R.id.nav_support, SupportFragment.class},
                {R.id.nav_home, HomeFragment.class},
        };
        for (Object[] tab : tabs) {
            // Selecting an item runs the navigation listener, but the fragment swap it starts is
            // posted to the main looper, which the idle call runs.
            navigation.setSelectedItemId((Integer) tab[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // The tabs are checked in an order that ends on home, so every step is a real change
            // of fragment.
            assertEquals(tab[1], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void aTabLeftBeforeItsAnswerArrivesLetsTheAnswerGo() throws Exception {
        Harness.newAgent("Uma", "pw10");
        String agent = Harness.agentId();
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        // Waiting for the home tab's own counts answer first keeps its progress dialog and alerts
        // from mixing with the ones this loop watches.
        waitUntil(() -> !text(activity, R.id.lblUsedKeyCount).isEmpty());
        FragmentManager fragments = activity.getSupportFragmentManager();
        // An unknown agent's counts and the new agent's empty list and missing profile: each answer alerts.
        Object[][] tabs = {{new HomeFragment(), "987654"}, {new DeviceListFragment(), agent}, {new SupportFragment(), agent}};
        for (Object[] tab : tabs) {
            // The id must be stored before the commit, because the fragment reads it when it
            // starts its request.
            SharedPrefManager.getInstance(activity).saveUserId((String) tab[1]);
            fragments.beginTransaction().replace(R.id.container, (Fragment) tab[0]).commitNow();
            // commitNow starts the fragment synchronously, so the latest dialog is its progress
            // dialog for the request just sent.
            Dialog progress = ShadowDialog.getLatestDialog();
            fragments.beginTransaction().remove((Fragment) tab[0]).commitNow();
            // The progress dialog closes once the answer has been handled, even though the
            // fragment has been removed by then.
            waitUntil(() -> !progress.isShowing());
            // The answer for a fragment that is no longer attached must not raise an alert.
            assertNull(Harness.alert());
        }
    }

    @Test
    public void logoutAsksThenClearsTheAgentAndReturnsToLogin() throws Exception {
        Harness.newAgent("Om", "pw4");
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        waitUntil(() -> !text(activity, R.id.lblUsedKeyCount).isEmpty());

        Harness.tapWord(activity, R.id.imgLogout);
        // The logout question is answered with its cancel button, which must keep the agent signed
        // in and start nothing.
        Harness.press(waitForAlert(activity.getString(R.string.titleLogout)), cn.pedant.SweetAlert.R.id.cancel_button);
        assertTrue(!Harness.agentId().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // ClickGuard takes a second tap on the same button only after a second has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Looper time was moved forward one second first, so the ClickGuard lets this second tap
        // on the same button through.
        Harness.tapWord(activity, R.id.imgLogout);
        Harness.confirm(waitForAlert(activity.getString(R.string.titleLogout)));
        // Confirming logout clears both the stored agent id and the user name, finishes the
        // dashboard and opens the login screen.
        assertNull(Harness.agentId());
        assertNull(SharedPrefManager.getInstance(activity).getUsername());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
