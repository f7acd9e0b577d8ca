/*
 * Tests ProfileActivity and the profile tab: filling the form, taking a photo and a QR image
 * through camera and gallery results, the camera permission path, validation order, and saving
 * through the local ApiServer. setUp creates a fresh agent for each test, so the profile screen
 * always opens with its "no profile yet" alert, which openFilledProfile confirms before typing.
 * Picked images are encoded into the static ProfileActivity.fileBase64Image, with the photo at
 * index 0 and the QR at index 1. Tests wait for those slots, and the submit checks read them too.
 * Test images are solid-colour JPEGs made with desktop AWT and ImageIO, which run on the JVM that
 * runs Robolectric.
 */
package com.talvelor.lockify;

import static com.talvelor.lockify.Harness.alert;
import static com.talvelor.lockify.Harness.waitForAlert;
import static com.talvelor.lockify.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.talvelor.lockify.activity.DashboardActivity;
import com.talvelor.lockify.activity.ProfileActivity;
import com.talvelor.lockify.retrofitModel.GetProfileDataModel;
import com.talvelor.lockify.webUtils.WebClientService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        // Each test gets its own agent, which has no profile.
        Harness.newAgent("Yash", "pw9");
    }

    private static byte[] jpeg(Color color) throws IOException {
        // Fills every one of the 1600 by 1200 pixels with one colour, so the photo and the QR
        // differ only in colour.
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 1600; x++) {
            for (int y = 0; y < 1200; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // The parent folders may not exist under the app's files directory yet, so they are
        // created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ActivityController<ProfileActivity> openFilledProfile(String pincode) {
        // The controller is returned instead of the activity, so a test can recreate the screen
        // later.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity activity = controller.get();
        // A new agent has no profile yet.
        Harness.confirm(waitForAlert(activity.getString(R.string.titleProfile)));
        type(activity, R.id.txtName, "Yash Verma");
        type(activity, R.id.txtMobileNo, "9822233344");
        type(activity, R.id.txtEmail, "yash@example.com");
        type(activity, R.id.txtShopName, "Yash Telecom");
        type(activity, R.id.txtPincode, pincode);
        type(activity, R.id.txtAddress, "12 MG Road");
        type(activity, R.id.txtCity, "Pune");
        type(activity, R.id.txtState, "Maharashtra");
        return controller;
    }

    /** Taps an image, picks Camera (0) or Gallery (1), and returns the screen that was started. */
    private static ShadowActivity.IntentForResult pick(ProfileActivity activity, int imageView, int choice) {
        // Tapping the image shows a chooser whose item 0 starts the camera and item 1 the gallery;
        // the started intent is read from the shadow.
        Harness.tapWord(activity, imageView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void editingTheProfileWithACameraPhotoAndAGalleryQrSavesIt() throws Exception {
        // With CAMERA granted up front, choosing Camera starts the capture directly with no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ProfileActivity> screen = openFilledProfile("411001");
        ProfileActivity activity = screen.get();

        ShadowActivity.IntentForResult camera = pick(activity, R.id.imgProfilePhoto, 0);
        // The photo is written to the path the screen picked for the capture, standing in for the
        // camera app's output.
        write(new File(activity.getImagePath()), jpeg(Color.ORANGE));
        // The screen is made anew while the camera app is open, as on a rotation.
        activity = screen.recreate().get();
        // The recreated screen loads the profile again, so it shows the "no profile" alert again.
        Harness.confirm(waitForAlert(activity.getString(R.string.titleProfile)));
        // The result goes to the new instance, so it has to find the capture path again, since the
        // old instance held it.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        // The photo is encoded asynchronously, so the test waits for its slot to fill.
        waitUntil(() -> ProfileActivity.fileBase64Image[0] != null);

        // The file is placed under the app's external files directory so that the FileProvider
        // authority can give it a content URI.
        File picked = new File(activity.getExternalFilesDir(null), WebClientService.appBaseFolder + "/TempImages/qr.jpg");
        write(picked, jpeg(Color.BLUE));
        Uri content = FileProvider.getUriForFile(activity, "com.talvelor.lockify.provider", picked);
        ShadowActivity.IntentForResult gallery = pick(activity, R.id.imgPaymentQr, 1);
        // receiveResult needs the intent the gallery choice started, so the result reaches the
        // request it answers.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(content));
        waitUntil(() -> ProfileActivity.fileBase64Image[1] != null);

        activity.findViewById(R.id.btnSubmit).performClick();
        SweetAlertDialog saved = waitForAlert(activity.getString(R.string.titleProfile));
        assertEquals("Profile saved successfully", saved.getContentText());
        Harness.confirm(saved);
        assertTrue(activity.isFinishing());

        // The server stores the images as files and returns names ending in "_profile_pic.jpg" and
        // "_payment_qr.jpg"; the typed mobile number comes back as the display phone.
        GetProfileDataModel profile = Harness.api().getProfile(Harness.agentId()).execute().body().getProfile();
        assertEquals("411001", profile.getPincode());
        assertEquals("9822233344", profile.getDisplayPhone());
        assertTrue(profile.getProfilePic().endsWith("_profile_pic.jpg"));
        assertTrue(profile.getPaymentQr().endsWith("_payment_qr.jpg"));
    }

    @Test
    public void aCameraRefusedForGoodIsGrantedInTheAppSettings() {
        // CAMERA is not granted in this test, so the first tap requests it.
        ProfileActivity activity = openFilledProfile("411001").get();
        Harness.tapWord(activity, R.id.imgProfilePhoto);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Refused with "don't ask again": Android neither prompts nor wants a rationale now.
        Harness.tapWord(activity, R.id.imgProfilePhoto);
        // On the second tap the screen shows its own dialog, and the positive button opens this
        // app's details page in the system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void profileTabShowsTheStoredProfileAndOpensTheEditor() throws Exception {
        // The same Base64 JPEG is sent as both the profile picture and the payment QR.
        String image = Base64.getEncoder().encodeToString(jpeg(Color.GREEN));
        JsonObject profile = new JsonObject();
        // display_phone is sent empty, and the tab is expected to show mobileNo instead.
        for (String[] field : new String[][]{{"name", "Yash"}, {"mobileNo", "9833344455"}, {"email", "shop@example.com"},
                {"shop", "Yash Telecom"}, {"pincode", "560001"}, {"address", "4 Park Street"}, {"city", "Bengaluru"},
                {"state", "Karnataka"}, {"display_phone", ""}, {"profile_pic", image}, {"payment_qr", image},
                {"agent_id", Harness.agentId()}}) {
            profile.addProperty(field[0], field[1]);
        }
        // The profile is stored through the API before the dashboard opens, so the support tab
        // loads it.
        Harness.api().addProfile(profile).execute();

        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_support);
        // The tab's view and its data arrive asynchronously, so the wait needs both the view and
        // the stored pincode.
        waitUntil(() -> activity.findViewById(R.id.lblPincode) != null
                && "560001".equals(((TextView) activity.findViewById(R.id.lblPincode)).getText().toString()));
        assertEquals("Yash", ((TextView) activity.findViewById(R.id.lblUserName)).getText().toString());
        assertEquals("9833344455", ((TextView) activity.findViewById(R.id.lblUserMobile)).getText().toString());
        assertEquals("Bengaluru", ((TextView) activity.findViewById(R.id.lblCity)).getText().toString());
        // Loading the profile also stores its email in the "lockify_pref" preferences under
        // "email_id".
        assertEquals("shop@example.com", Harness.context().getSharedPreferences("lockify_pref", Context.MODE_PRIVATE).getString("email_id", null));

        Harness.tapWord(activity, R.id.profileEdit);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileChecksPincodeLengthAndBothImages() {
        // A five-digit pincode fails the length check before any image is checked.
        ProfileActivity activity = openFilledProfile("41100").get();
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.titlePincode), alert().getTitleText());
        alert().dismiss();

        type(activity, R.id.txtPincode, "411001");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.titleProfilePhoto), alert().getTitleText());
        alert().dismiss();

        // Any non-null value in the photo slot satisfies the photo check, which moves validation
        // on to the QR image.
        ProfileActivity.fileBase64Image[0] = "photo";
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.titleQrPhoto), alert().getTitleText());
    }
}
