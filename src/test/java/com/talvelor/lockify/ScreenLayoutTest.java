/*
 * Renders the app's screens in Robolectric with native graphics on a w360dp-h700dp xhdpi screen
 * (720x1400 pixels) and checks where real measured text lands. Before each test Harness starts the
 * local API server and creates an agent, so screens that load data from the server have something
 * to show. One test waits for the dashboard counts, then checks the label and count pairs in their
 * grid and that the QR card fits in the window. The other walks a table of screens and checks each
 * image button's word against its shape.
 */
package com.talvelor.lockify;

import static com.talvelor.lockify.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvelor.lockify.activity.DashboardActivity;
import com.talvelor.lockify.activity.InstallationVideoActivity;
import com.talvelor.lockify.activity.ProfileActivity;
import com.talvelor.lockify.activity.QrCodeActivity;
import com.talvelor.lockify.activity.RegisterDeviceActivity;
import com.talvelor.lockify.activity.RemovedUsersActivity;
import com.talvelor.lockify.activity.RunningDeviceQrActivity;
import com.talvelor.lockify.activity.SignInActivity;
import com.talvelor.lockify.activity.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What a person sees: screens laid out with real text measurement on a 720x1400 phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h700dp-xhdpi")
public class ScreenLayoutTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.newAgent("Uma", "pw10");
    }

    @Test
    public void dashboardShowsEachLabelOnOneLineBesideItsCountWithTheCardsOnTheFirstScreen() {
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        TextView used = activity.findViewById(R.id.lblUsedKeyCount);
        // The used-key count arrives from the server after the screen opens, so its text stays
        // empty until then; waiting for it and then idling the main looper lets the pending layout
        // settle before anything is measured.
        waitUntil(() -> !used.getText().toString().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        GridLayout grid = (GridLayout) used.getParent();
        // The grid's children are read in pairs, each label at an even index with its count right
        // after it (0 with 1, 2 with 3), so every label needs its count.
        for (int i = 0; i < grid.getChildCount(); i += 2) {
            TextView label = (TextView) grid.getChildAt(i);
            TextView count = (TextView) grid.getChildAt(i + 1);
            assertEquals(label.getText().toString(), 1, label.getLineCount());
            // Equal tops put the label and its count on one row, and a label right edge at or
            // before the count's left edge keeps the two from overlapping.
            assertEquals(label.getText().toString(), label.getTop(), count.getTop());
            assertTrue(label.getText().toString(), label.getRight() <= count.getLeft());
        }
        View card = activity.findViewById(R.id.cardQrCode);
        int[] at = new int[2];
        // getLocationInWindow writes x then y into the array, so at[1] is the card's top. A top of
        // 1100 and a height of 250 end at 1350, which fits a 1400-pixel decor view without
        // scrolling.
        card.getLocationInWindow(at);
        assertTrue(at[1] + card.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    @Test
    public void imageButtonsShowTheirWordOnOneLineOverTheirShape() {
        // A row names the screen, then the bottom navigation item to select (only in four-entry
        // dashboard rows), then the shape's view id and the string id of the word it must show.
        Object[][] buttons = {
                {RegisterDeviceActivity.class, R.id.imageViewBack, R.string.btnBack},
                {RemovedUsersActivity.class, R.id.imageViewBack, R.string.btnBack},
                {RemovedUsersActivity.class, R.id.imgRefresh, R.string.btnRefresh},
                {RunningDeviceQrActivity.class, R.id.imageViewBack, R.string.btnBack},
                {ProfileActivity.class, R.id.imageViewBack, R.string.btnBack},
                {ProfileActivity.class, R.id.imgProfilePhoto, R.string.titleProfilePhoto},
                {ProfileActivity.class, R.id.imgPaymentQr, R.string.titleQrPhoto},
                {QrCodeActivity.class, R.id.imageViewBack, R.string.btnBack},
                {SupportActivity.class, R.id.imageViewBack, R.string.btnBack},
                {InstallationVideoActivity.class, R.id.imageViewBack, R.string.btnBack},
                {SignInActivity.class, R.id.imgBack, R.string.btnBack},
                {DashboardActivity.class, R.id.imageViewProfile, R.string.titleProfile},
                {DashboardActivity.class, R.id.imgLogout, R.string.titleLogout},
                {DashboardActivity.class, R.id.nav_device_list, R.id.imgRefresh, R.string.btnRefresh},
                {DashboardActivity.class, R.id.nav_support, R.id.profileEdit, R.string.btnEdit},
        };
        for (Object[] button : buttons) {
            Activity activity = Robolectric.setupActivity(((Class<?>) button[0]).asSubclass(Activity.class));
            if (button.length == 4) {
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId((Integer) button[1]);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The view id and string id are always the last two entries, so the same indexes serve
            // both lengths: 1 and 2 in a three-entry row, 2 and 3 in a four-entry row.
            int id = (Integer) button[button.length - 2];
            String name = activity.getResources().getResourceEntryName(id);
            View shape = activity.findViewById(id);
            TextView word = Harness.word(activity, id);
            assertEquals(name, activity.getString((Integer) button[button.length - 1]), word.getText().toString());
            assertTrue(name, word.isShown());
            assertEquals(name, 1, word.getLineCount());
            // All four edges of the word must lie within the shape's edges, so the text sits over
            // the image rather than beside it.
            assertTrue(name, word.getLeft() >= shape.getLeft() && word.getRight() <= shape.getRight()
                    && word.getTop() >= shape.getTop() && word.getBottom() <= shape.getBottom());
        }
    }
}
