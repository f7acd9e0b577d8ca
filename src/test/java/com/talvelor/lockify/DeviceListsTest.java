/*
 * Checks the device lists: the device-list tab of DashboardActivity, RemovedUsersActivity, and the
 * loan list in LockAppTestActivity, each filled from the local ApiServer with devices that Harness
 * registers for a fresh agent. Tests wait on the number of adapter rows, type into the search
 * field to filter, and delete through a row's delete view and two confirming alerts. Rows are read
 * by forcing a layout with row(), which the screen must redo afterwards. A missing adapter counts
 * as an empty list, which is why rows() returns -1 in that case.
 */
package com.talvelor.lockify;

import static com.talvelor.lockify.Harness.alert;
import static com.talvelor.lockify.Harness.waitForAlert;
import static com.talvelor.lockify.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.talvelor.lockify.activity.DashboardActivity;
import com.talvelor.lockify.activity.LockAppTestActivity;
import com.talvelor.lockify.activity.RemovedUsersActivity;
import com.talvelor.lockify.retrofitModel.GetLoansListModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    private static int rows(RecyclerView list) {
        // Returns -1 when there is no adapter, so "no adapter yet" and "an adapter with zero rows"
        // stay distinguishable in waits.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row views as laid out on screen. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind views for the rows
        // that fit. The position is a child index, so it matches the adapter position only while
        // the list is not scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListSearchesAndDeletes() throws Exception {
        Harness.newAgent("Pooja", "pw5");
        Harness.registerDevice("Alpha Rao", Harness.newImei(), Harness.newImei());
        Harness.registerDevice("Beta Shah", Harness.newImei(), Harness.newImei());
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_device_list);
        // The list fragment's view exists only after the tab switch has been processed, so the
        // list is looked up once it appears.
        waitUntil(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(list) == 2);

        EditText search = activity.findViewById(R.id.txtSearch);
        // Mixed case must still match "Beta Shah", so the filter ignores case.
        search.setText("bETa");
        waitUntil(() -> rows(list) == 1);
        // Clearing the search must bring back every row.
        search.setText("");
        waitUntil(() -> rows(list) == 2);
        search.setText("bETa");
        waitUntil(() -> rows(list) == 1);
        assertEquals("Beta Shah", text(row(list, 0), R.id.lblName));

        // Deleting asks for confirmation first, then shows the server's result in a second alert.
        row(list, 0).findViewById(R.id.llDelete).performClick();
        Harness.confirm(waitForAlert(activity.getString(R.string.titleDelete)));
        SweetAlertDialog removed = waitForAlert(activity.getString(R.string.titleRemoveUser));
        assertEquals("Device removed successfully", removed.getContentText());
        // The confirmed result reloads the list with a new adapter, so a change of adapter
        // identity shows that the reload is done.
        RecyclerView.Adapter<?> before = list.getAdapter();
        Harness.confirm(removed);
        waitUntil(() -> list.getAdapter() != before);
        assertEquals(1, rows(list));
        assertEquals("Alpha Rao", text(row(list, 0), R.id.lblName));
        // The server now holds only the other device, not just the screen.
        assertEquals("Alpha Rao", Harness.loans().get(0).getCustomer());

        // Removing the last device empties the list on screen.
        row(list, 0).findViewById(R.id.llDelete).performClick();
        Harness.confirm(waitForAlert(activity.getString(R.string.titleDelete)));
        Harness.confirm(waitForAlert(activity.getString(R.string.titleRemoveUser)));
        // When the reload finds no devices, the screen alerts "no data" and drops the adapter
        // instead of showing an empty one.
        assertEquals(activity.getString(R.string.contentnoData), waitForAlert(activity.getString(R.string.titleDeviceList)).getContentText());
        assertNull(list.getAdapter());
    }

    @Test
    public void aDeviceListRefusedByTheServerAlerts() {
        // An unknown agent id makes the list request fail, which gives the generic error alert
        // rather than "no data".
        SharedPrefManager.getInstance(Harness.context()).saveUserId("987654");
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_device_list);
        SweetAlertDialog dialog = waitForAlert(activity.getString(R.string.titleDeviceList));
        assertEquals(activity.getString(R.string.contentSomethingWentWrongMsg), dialog.getContentText());
    }

    @Test
    public void removedDevicesShowNoDataThenTheRowsWithTheirStatus() throws Exception {
        Harness.newAgent("Ritu", "pw6");
        RemovedUsersActivity activity = Robolectric.setupActivity(RemovedUsersActivity.class);
        // A new agent has no devices, so the screen opens with the "no data" alert.
        SweetAlertDialog empty = waitForAlert(activity.getString(R.string.titleDeviceList));
        assertEquals(activity.getString(R.string.contentnoData), empty.getContentText());
        Harness.confirm(empty);

        String imei = Harness.newImei();
        // The first IMEI is kept to check that the row shows it.
        Harness.registerDevice("Gita Nair", imei, Harness.newImei());
        Harness.registerDevice("Hema Iyer", Harness.newImei(), Harness.newImei());
        // The screen loads only when it opens or on refresh, so devices added since then appear
        // only after tapping refresh.
        Harness.tapWord(activity, R.id.imgRefresh);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(list) == 2);
        View row = row(list, 0);
        assertEquals("Gita Nair", text(row, R.id.lblName));
        assertEquals(imei, text(row, R.id.lblImeiNo1));
        // A freshly registered device is listed with status "UNLOCKED".
        assertEquals("UNLOCKED", text(row, R.id.lblStatus));

        EditText search = activity.findViewById(R.id.txtSearch);
        // The match ignores case here too, and clearing the search restores both rows.
        search.setText("hEMa");
        waitUntil(() -> rows(list) == 1);
        search.setText("");
        waitUntil(() -> rows(list) == 2);

        // Both devices are removed from another phone, so the server refuses this screen's delete.
        for (GetLoansListModel loan : Harness.loans()) {
            JsonObject remove = new JsonObject();
            remove.addProperty("userId", loan.getId());
            Harness.api().delete_user(remove).execute();
        }
        // The row still shows a device that the server has already deleted, so this delete request
        // is refused.
        row(list, 0).findViewById(R.id.llDelete).performClick();
        Harness.confirm(waitForAlert(activity.getString(R.string.titleDelete)));
        String failed = activity.getString(R.string.contentSomethingWentWrongMsg);
        // The wait matches on the content text alone, so it does not depend on the title of the
        // failure alert.
        waitUntil(() -> alert() != null && failed.equals(alert().getContentText()));
        // After the failure, no progress dialog may still be showing over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof SweetAlertDialog && dialog.isShowing()
                    && ((SweetAlertDialog) dialog).getAlertType() == SweetAlertDialog.PROGRESS_TYPE);
        }
        Harness.confirm(alert());
        // row() laid the list out over the whole screen; the screen lays it out in place again.
        list.requestLayout();
        // With both devices gone, refreshing gives the "no data" alert and clears the adapter.
        Harness.tapWord(activity, R.id.imgRefresh);
        assertEquals(activity.getString(R.string.contentnoData), waitForAlert(activity.getString(R.string.titleDeviceList)).getContentText());
        assertNull(list.getAdapter());
    }

    @Test
    public void loanListShowsTheAgentsRowsAsReceived() throws Exception {
        Harness.newAgent("Sonu", "pw7");
        Harness.registerDevice("Hari Das", Harness.newImei(), Harness.newImei());
        // This screen lists the agent's loans as soon as it is set up.
        LockAppTestActivity activity = Robolectric.setupActivity(LockAppTestActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("Hari Das", text(row, R.id.lblName));
        // "Others" is the finance_by value that Harness.registerDevice sends, and status "0" is
        // shown as received, without conversion.
        assertEquals("Others", text(row, R.id.lblLoanBy));
        assertEquals("0", text(row, R.id.lblStatus));
        // The row has no background of its own, so its status must not be white on the white screen.
        assertNotEquals(Color.WHITE, ((TextView) row.findViewById(R.id.lblStatus)).getCurrentTextColor());
    }
}
