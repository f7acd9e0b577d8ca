/*
 * Shows a shop profile form and lets the user edit it. On creation it fetches the saved profile
 * from the server and fills the text fields and the two images. On submit it validates the fields
 * in a fixed order and posts them back as JSON. The profile photo and payment QR are each set by
 * tapping their view: the picture comes from the camera, written into a FileProvider-backed temp
 * file, or from a gallery picker, and every route ends by passing a file path to a new
 * ImageCompressionAsyncTask. Static fields carry state between steps: captureImage sets
 * callingImageView and imageName on ImageCompressionAsyncTask before a picker opens, and the API
 * 33 picker callback reads callingImageView to decide which image the result replaces.
 */
package com.talvelor.lockify.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.talvelor.lockify.R;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetProfileDataModel;
import com.talvelor.lockify.retrofitModel.GetProfileModel;
import com.talvelor.lockify.retrofitModel.ProfileModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.utils.FileUtils;
import com.talvelor.lockify.utils.ImageCompressionAsyncTask;
import com.talvelor.lockify.webUtils.WebClientService;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity  {

    /**
     * Text inputs bound in initViews. The first eight are the fields isValid checks and
     * submitProfile sends.
     */
    private AppCompatEditText txtName, txtMobileNo, txtEmail, txtShopName, txtAddress, txtPincode, txtCity, txtState, txtDisplayPhone, txtDynamicMessage, txtGstNumber;
    /**
     * Public and static, so code outside this instance can reach them without a reference to the
     * activity. initViews reassigns them on each creation, so they always refer to the most
     * recently created screen's views.
     */
    public static ImageView imgProfilePhoto, imgPaymentQr;
    private MaterialButton btnSubmit;
    private ImageView imageViewBack;
    /**
     * A timestamp string set from System.currentTimeMillis on each image tap and used as the base
     * of generated image names. For example, 1234567890123 becomes "1234567890123.jpg" for a
     * camera shot.
     */
    public static String tranID = "";
    /**
     * Allocated with six null slots in initViews. isValid requires, and submitProfile sends, slot
     * 0 as profile_pic and slot 1 as payment_qr. The array is null until initViews has run.
     */
    public static String[] fileBase64Image = null;
    public static String[] imagePath = null;
    /**
     * Both are reset to empty by initViews. When a camera shot returns, the matching one is set to
     * the temp file path recorded in imgPath.
     */
    public static String profilePhotoPath, paymentQrPath;
    public static String productImage3Path;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Codes 1 and
     * 2 are camera shots, and 6 and 7 are the pre-API-33 gallery chooser.
     */
    private static final int CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE = 1;
    private static final int CAMERA_CAPTURE_PAYMENT_QR_REQUEST_CODE = 2;
    private static final int CAMERA_CAPTURE_PRODUCT_PHOTO_3_REQUEST_CODE = 3;
    private static final int PICK_PROFILE_PHOTO_REQUEST = 6;
    private static final int PICK_PAYMENT_QR_REQUEST = 7;
    private static final int PICK_PHOTO_3_REQUEST = 8;
    private Uri uri;
    private String selectedImagePath;
    /**
     * Shared static values. imageName is rebuilt from tranID before each capture or pick, so it
     * describes only the latest one.
     */
    public static String dateTaken, imageName, latitude, longitude;
    /**
     * These record the file name of the latest camera target or gallery pick for each image.
     */
    String profilePhotoName = "";
    String paymentQrName = "";
    String productPhoto3Name = "";
    /**
     * Content Uri passed to the camera as EXTRA_OUTPUT. With that extra set, the camera writes the
     * full-size image to this Uri instead of returning it in the result Intent.
     */
    private Uri fileUri;
    /**
     * Holds CAMERA and WRITE_EXTERNAL_STORAGE. Both are requested together, but
     * checkAndroidPermission tests only index 0, the camera, for its grant state.
     */
    private String[] permissionsRequired;
    /**
     * Absolute path of the file the camera was told to write. setImageUri sets it,
     * onSaveInstanceState keeps it across recreation, and getImagePath reads it back when the
     * camera returns.
     */
    private String imgPath;
    /**
     * Its flag becomes true after the first direct permission request. That flag is what lets
     * checkAndroidPermission tell a permission never asked for from one the user has refused for
     * good.
     */
    private SharedPreferences permissionStatus;
    /**
     * Code 201 marks the app settings screen and code 202 the runtime permission request.
     */
    private static final int REQUEST_PERMISSION_SETTING = 201;
    private static final int PERMISSION_CALLBACK_CONSTANT = 202;
    private static final int REQUEST_CHECK_SETTINGS = 40;
    /**
     * Set to the activity in initViews. setImageUri and the static getContentResolver both read
     * it, so initViews must have run before either is used.
     */
    private static Context mContext;

    /**
     * Returns the ContentResolver of mContext, the most recently created ProfileActivity,
     * whichever task is passed in. It needs initViews to have set mContext first, or mContext is
     * null.
     */
    public static ContentResolver getContentResolver(ImageCompressionAsyncTask imageCompressionAsyncTask) {
        return mContext.getContentResolver();
    }

    /**
     * Launcher for the API 33+ photo picker. It is registered as a field initializer because
     * AndroidX requires registerForActivityResult to be called before the activity starts.
     * launchPickerSingleMode fires it, and this callback receives the chosen image instead of
     * onActivityResult.
     */
    private final ActivityResultLauncher<Intent> startForSingleModeResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(@NonNull ActivityResult result) {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    Log.d("ContentValues", " resultCode: " + resultCode + " data: " + data);

                    // A cancelled picker leaves the current image as it was.
                    if (result.getResultCode() != RESULT_OK) {
                        return;
                    }

                    // A result that reports OK but carries no Intent has nothing to load.
                    if (null == data) {
                        return;
                    }

                    // Only a result that carries a content Uri is processed. Anything else is
                    // dropped without a message.
                    if (!WebClientService.isNull(data.getData())) {
                        try {
                            // captureImage set callingImageView just before the picker opened, so
                            // it names the image this result replaces. A value other than the two
                            // handled strings leaves the result ignored.
                            if (ImageCompressionAsyncTask.callingImageView.equals("imgProfilePhoto")) {
                                FileUtils.typeImageOrPdf = "image";
                                if (!WebClientService.isNull(data.getData())) {
                                    Uri requestedUri = data.getData();
                                    try {
                                        // Resolves the picked Uri to a file path, because the
                                        // compression task is given a path rather than a Uri.
                                        String pickedImagePath = FileUtils.getPath(ProfileActivity.this, requestedUri);
                                        // The file name is the text after the last slash. For
                                        // "/storage/emulated/0/Pictures/shop.jpg", lastIndexOf
                                        // gives 28 and the name is "shop.jpg". A path with no
                                        // slash gives -1, so substring(0) keeps the whole path.
                                        int lastSlashPosition = pickedImagePath.lastIndexOf("/");
                                        String fileName = pickedImagePath.substring(lastSlashPosition + 1);
                                        WebClientService.getExtension(fileName);

                                        Log.e("TAG", "Gallery");
                                        selectedImagePath = pickedImagePath;
                                        // Replaces the provisional name set in captureImage with
                                        // the picked file's own name. For example,
                                        // "1234567890123_.png" becomes "shop.jpg".
                                        ImageCompressionAsyncTask.imageName = fileName;
                                        selectedImagePath = pickedImagePath;
                                        // Starts a new compression task for the picked path. Each
                                        // pick starts its own task.
                                        new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);
                                    } catch (Exception e) {
                                        // Also reached when FileUtils.getPath cannot read the
                                        // picked Uri.
                                        e.printStackTrace();
                                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText(getString(R.string.titleFile))
                                                .setContentText(getString(R.string.contentFileNotFound))
                                                .show();
                                    }
                                }
                            } else if (ImageCompressionAsyncTask.callingImageView.equals("imgPaymentQr")) {
                                // Same steps as the profile branch. Only the earlier
                                // callingImageView value marks this result as the payment QR.
                                FileUtils.typeImageOrPdf = "image";
                                if (!WebClientService.isNull(data.getData())) {
                                    Uri requestedUri = data.getData();

                                    try {
                                        String pickedImagePath = FileUtils.getPath(ProfileActivity.this, requestedUri);
                                        int lastSlashPosition = pickedImagePath.lastIndexOf("/");
                                        String fileName = pickedImagePath.substring(lastSlashPosition + 1);

                                        WebClientService.getExtension(fileName);
                                        Log.e("TAG", "Gallery");

                                        ImageCompressionAsyncTask.imageName = fileName;
                                        selectedImagePath = pickedImagePath;
                                        new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText(getString(R.string.titleFile))
                                                .setContentText(getString(R.string.contentFileNotFound))
                                                .show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Catches failures in the dispatch itself. For example,
                            // callingImageView.equals throws if callingImageView was never set;
                            // that case lands here and shows the file-not-found dialog.
                            e.printStackTrace();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleFile))
                                    .setContentText(getString(R.string.contentFileNotFound))
                                    .show();
                        }
                    }

                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // imgPath is restored first, so a camera result that arrives after recreation still finds
        // the path it wrote to.
        if (savedInstanceState != null) {
            imgPath = savedInstanceState.getString("imgPath");
        }

        // initViews must run before initListener, which sets listeners on the views it binds. It
        // must also run before any image work, which needs mContext and fileBase64Image.
        initViews();
        initListener();

        // The profile is fetched on every creation, rotation included. A successful fetch
        // overwrites the text fields with the server values.
        getProfileData();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may still be writing to this file when the screen is made anew.
        outState.putString("imgPath", imgPath);
    }

    /**
     * Wires the two image views, submit and back. An image tap whose permission check fails only
     * starts the permission flow, so the user must tap again once the permission is granted.
     */
    private void initListener() {
        imgProfilePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkAndroidPermission()) {
                    // A fresh timestamp on each tap gives every capture its own file name, as long
                    // as the taps are at least a millisecond apart.
                    tranID = System.currentTimeMillis() + "";
                    // Both images pass imgNo 1 and imageIndex 0. The last argument, "0" or "1",
                    // matches the fileBase64Image slot that image is validated against.
                    captureImage("profilePhoto", 1, 0, String.valueOf(0));

                }
            }
        });

        imgPaymentQr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkAndroidPermission()) {
                    tranID = System.currentTimeMillis() + "";
                    captureImage("paymentQr", 1, 0, String.valueOf(1));
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in isValid passes. The first failed check
                // shows its own dialog.
                if (isValid()) {
                    submitProfile();
                }
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything, so edits not yet submitted are lost.
                finish();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so each call shows at
     * most one error dialog. For example, with both name and email empty, only the name error
     * appears.
     */
    private boolean isValid() {
        if (WebClientService.isNull(txtName.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName))
                    .show();
            return false;
        }

        if (WebClientService.isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo))
                    .show();
            return false;
        }

        if (WebClientService.isNull(txtEmail.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleEmail))
                    .setContentText(getString(R.string.contentEmail))
                    .show();
            return false;
        }

        if (WebClientService.isNull(txtShopName.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleShopName))
                    .setContentText(getString(R.string.contentShopName))
                    .show();
            return false;
        }

        if (WebClientService.isNull(txtPincode.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePincode))
                    .setContentText(getString(R.string.contentPinCode))
                    .show();
            return false;
        }

        // After the empty check, the pincode must be exactly six characters. "560001" passes,
        // while "56001" and "5600011" fail. The characters themselves are not checked here.
        if (txtPincode.getText().toString().length() != 6) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePincode))
                    .setContentText(getString(R.string.contentPinCode))
                    .show();
            return false;
        }

        if (WebClientService.isNull(txtAddress.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleAddress))
                    .setContentText(getString(R.string.contentAddress))
                    .show();
            return false;
        }


        if (WebClientService.isNull(txtCity.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleCity))
                    .setContentText(getString(R.string.contentCity))
                    .show();
            return false;
        }

        if (WebClientService.isNull(txtState.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleState))
                    .setContentText(getString(R.string.contentState))
                    .show();
            return false;
        }

        // The two image checks come last and read slots 0 and 1 of fileBase64Image. They need the
        // array that initViews allocated.
        if (WebClientService.isNull(fileBase64Image[0])) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleProfilePhoto))
                    .setContentText(getString(R.string.contentProfilePhoto))
                    .show();
            return false;
        }

        if (WebClientService.isNull(fileBase64Image[1])) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleQrPhoto))
                    .setContentText(getString(R.string.contentQrPhoto))
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Binds the views and resets per-screen state. Because it reassigns the shared statics, a
     * newly created screen starts with no chosen images and empty photo and QR paths.
     */
    private void initViews() {
        txtEmail = findViewById(R.id.txtEmail);
        txtShopName = findViewById(R.id.txtShopName);
        txtPincode = findViewById(R.id.txtPincode);
        txtAddress = findViewById(R.id.txtAddress);
        txtCity = findViewById(R.id.txtCity);
        txtState = findViewById(R.id.txtState);
        txtName = findViewById(R.id.txtName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtDisplayPhone = findViewById(R.id.txtDisplayPhone);
        txtDynamicMessage = findViewById(R.id.txtDynamicMessage);
        txtGstNumber = findViewById(R.id.txtGstNumber);

        imgProfilePhoto = findViewById(R.id.imgProfilePhoto);
        imgPaymentQr = findViewById(R.id.imgPaymentQr);

        btnSubmit = findViewById(R.id.btnSubmit);

        imageViewBack = findViewById(R.id.imageViewBack);

        // The new arrays start with every slot null, so images chosen on an earlier screen do not
        // carry over.
        fileBase64Image = new String[6];
        imagePath = new String[5];

        profilePhotoPath = "";
        paymentQrPath = "";

        // Only index 0 is tested for its grant state in checkAndroidPermission. The whole array is
        // passed whenever permissions are requested.
        permissionsRequired = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Written and read in checkAndroidPermission, keyed by the permission name.
        permissionStatus = this.getSharedPreferences("permissionStatus", MODE_PRIVATE);

        // Set after the views are bound. setImageUri and the static getContentResolver depend on
        // it.
        mContext = this;
    }

    /**
     * Builds the JSON body from the form and sends it asynchronously. The progress dialog shown
     * first is dismissed on every outcome, including an exception thrown while building the call.
     */
    private void submitProfile() {
        try {
            WebClientService.showProgressDialog(ProfileActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);

            JsonObject postData = new JsonObject();
            postData.addProperty("name", txtName.getText().toString());
            postData.addProperty("mobileNo", txtMobileNo.getText().toString());
            postData.addProperty("email", txtEmail.getText().toString());
            // The only caller runs isValid first, which has already required both images. The
            // empty-string fallback is therefore reached only if submitProfile is called some
            // other way.
            if (!WebClientService.isNull(fileBase64Image[0]))
                postData.addProperty("profile_pic", fileBase64Image[0]);
            else
                postData.addProperty("profile_pic", "");
            postData.addProperty("shop", txtShopName.getText().toString());
            postData.addProperty("pincode", txtPincode.getText().toString());
            postData.addProperty("address", txtAddress.getText().toString());
            postData.addProperty("city", txtCity.getText().toString());
            postData.addProperty("state", txtState.getText().toString());
            // display_phone, dynamic_msg and gst are sent as empty strings; their text fields are
            // not read here.
            postData.addProperty("display_phone", "");
            if (!WebClientService.isNull(fileBase64Image[1]))
                postData.addProperty("payment_qr", fileBase64Image[1]);
            else
                postData.addProperty("payment_qr", "");
            postData.addProperty("dynamic_msg", "");
            postData.addProperty("gst", "");
            // Ties the profile to the user id kept by SharedPrefManager. getProfileData fetches
            // with the same id.
            postData.addProperty("agent_id", SharedPrefManager.getInstance(ProfileActivity.this).getUserId());

            // Retrofit's enqueue runs the request off the main thread and delivers the callbacks
            // on it on Android, so the dialogs can be shown directly.
            Call<ProfileModel> call = apiInterface.addProfile(postData);
            call.enqueue(new Callback<ProfileModel>() {
                @Override
                public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Status "S" means success. Any other status is shown as an error with the
                        // server's message. Both dialogs close the screen when confirmed.
                        if ("S".equals(response.body().getStatus())) {
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    })
                                    .show();


                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        WebClientService.dismissProgressDialog();
                        // an unsuccessful response carries no parsed body
                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleProfile))
                                .setContentText(response.body() != null ? response.body().getMessage()
                                        : getString(R.string.contentSomethingWentWrongMsg))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<ProfileModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    // A network failure shows a generic message and leaves the screen open, with
                    // the form intact for another try.
                    new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleProfile))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            // An exception while building the request is only logged. No dialog tells the user.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the camera permission is already granted, after
     * WebClientService.createDefaultFolders has run. Otherwise it takes one of three routes and
     * returns false: a rationale dialog that requests again, a redirect to the app's settings page
     * once an earlier request got no rationale, or a first direct request.
     */
    public boolean checkAndroidPermission() {
        // Determine Runtime permissions
        if (ActivityCompat.checkSelfPermission(ProfileActivity.this, permissionsRequired[0])
                != PackageManager.PERMISSION_GRANTED) {
            // Android offers a rationale after an earlier refusal that did not block further
            // requests. In that case the user is told why before the request is made again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.lblNeedMultiplePermission));
                builder.setMessage(getString(R.string.lblCameraFolderPermission));
                builder.setPositiveButton(getString(R.string.lblGrant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(ProfileActivity.this, permissionsRequired,
                                        PERMISSION_CALLBACK_CONSTANT);
                            }
                        });
                builder.setNegativeButton(getString(R.string.btnCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.lblNeedMultiplePermission));
                builder.setMessage(getString(R.string.lblCameraFolderGpsPermission));
                builder.setPositiveButton(getString(R.string.lblGrant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The settings screen returns with REQUEST_PERMISSION_SETTING,
                                // which onActivityResult has no case for. The grant is only
                                // re-checked on the next tap.
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                Toast.makeText(getBaseContext(), getString(R.string.lblGotoPermissionstoGrantCameraFolderandGps),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // just request the permission
                ActivityCompat.requestPermissions(ProfileActivity.this, permissionsRequired,
                        PERMISSION_CALLBACK_CONSTANT);
                // Once asked, a refusal that Android gives no rationale for is a refusal for good.
                permissionStatus.edit().putBoolean(permissionsRequired[0], true).apply();
            }

            // Returns false even when a request was just made, because the answer arrives later.
            return false;
        } else {
            // Runs on every granted check, so it happens right before the caller opens the camera
            // or gallery.
            WebClientService.createDefaultFolders(ProfileActivity.this);
            return true;
        }
    }

    /**
     * Offers camera or gallery in a dialog. Either choice records which image is being replaced
     * before the next screen opens, so the matching result handler can route the picture.
     */
    public void captureImage(String imageOf, int imgNo, int imageIndex, String imageCode) {
        try {
            System.out.println("captureImage imgNo : " + imgNo);
            CharSequence[] items = {getString(R.string.contentCamera), getString(R.string.contentGallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.titleSelect));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The two choices are told apart by their label text, so the camera and
                    // gallery strings must differ.
                    if (items[item].equals(getString(R.string.contentCamera))) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // setImageUri must run before the camera starts, because it fixes imgPath
                        // and the result handler reads that path back.
                        fileUri = setImageUri(imageOf, imgNo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        // The request code records which image the shot belongs to. Any other
                        // imageOf value starts no camera.
                        if (imageOf.equals("profilePhoto"))
                            startActivityForResult(intent, CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE);
                        else if (imageOf.equals("paymentQr"))
                            startActivityForResult(intent, CAMERA_CAPTURE_PAYMENT_QR_REQUEST_CODE);

                        dialog.cancel();
                    } else if (items[item].equals(getString(R.string.contentGallery))) {
                        // On API 33 and later the system photo picker is used, and it needs no
                        // storage permission, so no check is made. Older versions go through
                        // checkAndroidPermission and ACTION_GET_CONTENT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ImageCompressionAsyncTask.callingClass = "ProfileActivity";
                            // Provisional name, such as "1234567890123_.png". The picker callback
                            // replaces it with the picked file's name.
                            imageName = tranID + "_" + ".png";
                            ImageCompressionAsyncTask.imageName = imageName;
                            if (imageOf.equals("profilePhoto")) {
                                ImageCompressionAsyncTask.callingImageView = "imgProfilePhoto";
                                launchPickerSingleMode("profilePhoto", imgNo);
                            } else if (imageOf.equals("paymentQr")) {
                                ImageCompressionAsyncTask.callingImageView = "imgPaymentQr";
                                launchPickerSingleMode("paymentQr", imgNo);
                            }

                            dialog.cancel();
                        } else {
                            // If the check fails, nothing is launched, and the user must tap the
                            // image again after granting.
                            if (checkAndroidPermission()) {
                                ImageCompressionAsyncTask.callingClass = "ProfileActivity";
                                imageName = tranID + ".jpg";
                                ImageCompressionAsyncTask.imageName = imageName;
                                if (imageOf.equals("profilePhoto"))
                                    ImageCompressionAsyncTask.callingImageView = "imgProfilePhoto";
                                else if (imageOf.equals("paymentQr"))
                                    ImageCompressionAsyncTask.callingImageView = "imgPaymentQr";

                                browseGallery(imageOf);
                                dialog.cancel();
                            }
                        }
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // A failure while building the dialog is only logged, and no chooser appears.
            e.printStackTrace();
        }

    }

    /**
     * Builds the camera's target file name and content Uri and records its path. It returns null
     * if any step throws, for example when getExternalFilesDir returns null because external
     * storage is unavailable.
     */
    private Uri setImageUri(String imgType, int imgNo) {
        Uri imgUri = null;
        try {
            // For example, tranID 1234567890123 gives "1234567890123.jpg" inside the TempImages
            // folder under the app's external files directory and appBaseFolder.
            imageName = tranID + ".jpg";
            System.out.println("imgNo = " + imgNo);
            if (imgType.equals("profilePhoto")) {
                profilePhotoName = imageName;
                System.out.println("imageName = " + imageName);

            } else if (imgType.equals("paymentQr")) {
                paymentQrName = imageName;
            }

            if (imgType.equals("profilePhoto"))
                ImageCompressionAsyncTask.callingImageView = "imgProfilePhoto";
            else if (imgType.equals("paymentQr"))
                ImageCompressionAsyncTask.callingImageView = "imgPaymentQr";


            File outputdir = new File(mContext.getExternalFilesDir(null)
                    .toString() + "/" + WebClientService.appBaseFolder + "/TempImages");

            if (!outputdir.exists()) {
                // mkdirs also creates any missing parent folders, so the first capture works on a
                // fresh install.
                outputdir.mkdirs();
            }

            File imgFile = new File(outputdir.getAbsolutePath() + "/" + imageName);
            // The authority string must match a FileProvider declared for the app. The camera app
            // writes through this Uri rather than through a raw file path.
            imgUri = FileProvider.getUriForFile(ProfileActivity.this, "com.talvelor.lockify.provider", imgFile);
            // Stored in imgPath, which onSaveInstanceState keeps so the path survives recreation
            // while the camera is open.
            imgPath = imgFile.getAbsolutePath();
            ImageCompressionAsyncTask.callingClass = "ProfileActivity";
            ImageCompressionAsyncTask.imageName = imageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUri;
    }


    /**
     * Gallery route for versions before API 33. It opens a chooser for openable images, and the
     * result reaches onActivityResult under request code 6 or 7.
     */
    public void browseGallery(String imageOf) {
        try {
            String[] mimetypes = {"image/*"};
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            // CATEGORY_OPENABLE limits the results to Uris that can be opened as streams.
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            if (imageOf.equals("profilePhoto"))
                startActivityForResult(Intent.createChooser(intent,
                        "Select image to upload"), PICK_PROFILE_PHOTO_REQUEST);
            else if (imageOf.equals("paymentQr"))
                startActivityForResult(Intent.createChooser(intent,
                        "Select image to upload"), PICK_PAYMENT_QR_REQUEST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the last camera target set by setImageUri or restored from saved state. It is null
     * if neither has happened in this screen's life.
     */
    public String getImagePath() {
        return imgPath;
    }

    /**
     * Opens the API 33+ picker through the registered launcher, so the result reaches
     * startForSingleModeResult's callback. Both image kinds launch the same Intent;
     * callingImageView, set by the caller, is what tells them apart.
     */
    public void launchPickerSingleMode(String imageOf, int imgNo) {
        ImageCompressionAsyncTask.callingClass = "ProfileActivity";
        // Changes only this class's imageName. ImageCompressionAsyncTask.imageName keeps the value
        // captureImage gave it until the callback replaces it.
        imageName = tranID + ".jpg";
        Intent pickIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        pickIntent.setType("image/*");

        if (imageOf.equals("profilePhoto"))
            startForSingleModeResult.launch(Intent.createChooser(pickIntent, "Select image to upload"));
        else if (imageOf.equals("paymentQr"))
            startForSingleModeResult.launch(Intent.createChooser(pickIntent, "Select image to upload"));
    }


    /**
     * Handles camera shots and pre-API-33 gallery picks by request code. Each OK result ends by
     * starting a compression task on a file path. Results that are not OK, and unknown request
     * codes, change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        break;
                }
                break;
            case CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // imgPath was set by setImageUri before the camera opened, and kept in the
                    // saved state if the screen was made anew meanwhile.
                    selectedImagePath = getImagePath();
                    // Records the camera file as the profile photo's path before compression
                    // starts.
                    profilePhotoPath = getImagePath();
                    latitude = String.valueOf(latitude);
                    longitude = String.valueOf(longitude);
                    // Compresses the full-size file the camera wrote at imgPath.
                    new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);
                }
                break;
            case CAMERA_CAPTURE_PAYMENT_QR_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    selectedImagePath = getImagePath();
                    paymentQrPath = getImagePath();
                    latitude = String.valueOf(latitude);
                    longitude = String.valueOf(longitude);
                    new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);
                }
                break;
            // Result of the profile photo chooser opened by browseGallery.
            case PICK_PROFILE_PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {

                    if (!WebClientService.isNull(data.getData())) {
                        Uri fileURI = null;
                        try {
                            fileURI = data.getData();

                            System.out.println("URI : " + fileURI);

                            FileUtils.typeImageOrPdf = "image";
                            // The gallery path resolves through FileUtils, as the API 33 picker
                            // path does.
                            String pickedImagePath = FileUtils.getPath(this, fileURI);

                            // Same file-name rule as the picker callback: the text after the last
                            // slash, or the whole path when there is none.
                            int lastSlashPosition = pickedImagePath.lastIndexOf("/");

                            String fileName = pickedImagePath.substring(lastSlashPosition + 1);
                            WebClientService.getExtension(fileName);

                            // The picked file's own name replaces the tranID-based name set in
                            // captureImage.
                            ImageCompressionAsyncTask.imageName = fileName;
                            profilePhotoName = fileName;

                            System.out.println("outsidePhoto = " + profilePhotoName);

                            selectedImagePath = pickedImagePath;
                            profilePhotoPath = getImagePath();
                            latitude = String.valueOf(latitude);
                            longitude = String.valueOf(longitude);
                            new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);

                        } catch (Exception e) {
                            e.printStackTrace();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleFile))
                                    .setContentText(getString(R.string.contentFileNotFound))
                                    .show();
                        }
                    }
                }
                break;
            // Result of the payment QR chooser. The steps mirror the profile photo case above.
            case PICK_PAYMENT_QR_REQUEST:

                if (resultCode == RESULT_OK) {

                    if (!WebClientService.isNull(data.getData())) {
                        Uri fileURI = null;
                        try {
                            fileURI = data.getData();

                            System.out.println("URI : " + fileURI);

                            FileUtils.typeImageOrPdf = "image";
                            String pickedImagePath = FileUtils.getPath(this, fileURI);

                            int lastSlashPosition = pickedImagePath.lastIndexOf("/");

                            String fileName = pickedImagePath.substring(lastSlashPosition + 1);

                            WebClientService.getExtension(fileName);

                            ImageCompressionAsyncTask.imageName = fileName;
                            selectedImagePath = pickedImagePath;
                            paymentQrName = fileName;
                            paymentQrPath = getImagePath();
                            latitude = String.valueOf(latitude);
                            longitude = String.valueOf(longitude);
                            new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);

                        } catch (Exception e) {
                            e.printStackTrace();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleFile))
                                    .setContentText(getString(R.string.contentFileNotFound))
                                    .show();
                        }
                    }
                }

                break;


        }
    }

    /**
     * Fetches the profile for the saved user id and fills the form through setData. An HTTP error
     * only closes the progress dialog. A missing profile shows a no-data dialog, and a network
     * failure shows a generic error.
     */
    private void getProfileData() {
        try {
            WebClientService.showProgressDialog(ProfileActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);

            Call<GetProfileModel> call = apiInterface.getProfile(SharedPrefManager.getInstance(this).getUserId());
            call.enqueue(new Callback<GetProfileModel>() {
                @Override
                public void onResponse(Call<GetProfileModel> call, Response<GetProfileModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // A successful response without a profile object counts as no data.
                        if (!WebClientService.isNull(response.body().getProfile())) {
                            setData(response.body().getProfile());
                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        WebClientService.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetProfileModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleProfile))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            // An exception while building the request closes the progress dialog and is only
            // logged.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Copies the server fields into the form and loads both images with Glide, cropped to circles.
     * txtMobileNo receives the display phone value, and txtName is not set here.
     */
    private void setData(GetProfileDataModel getProfileDataModel) {
        txtMobileNo.setText(getProfileDataModel.getDisplayPhone());
        txtEmail.setText(getProfileDataModel.getEmail());
        txtShopName.setText(getProfileDataModel.getShop());
        txtPincode.setText(getProfileDataModel.getPincode());
        txtAddress.setText(getProfileDataModel.getAddress());
        txtCity.setText(getProfileDataModel.getCity());
        txtState.setText(getProfileDataModel.getState());
        // Backslashes in the image address are replaced by "//"; for example, "img\a.png" becomes
        // "img//a.png". setData writes nothing to fileBase64Image, so the images shown here are
        // not what submitProfile sends.
        Glide.with(ProfileActivity.this).load(getProfileDataModel.getProfilePic().replace("\\","//")).circleCrop().apply(new RequestOptions()).into(imgProfilePhoto);
        Glide.with(ProfileActivity.this).load(getProfileDataModel.getPaymentQr().replace("\\","//")).circleCrop().apply(new RequestOptions()).into(imgPaymentQr);
    }
}
