/*
 * Collects a financed device's loan, customer, payment and two IMEI values on a form, checks them
 * and sends them to the server as one JSON registration request. Submit runs isValid, which stops
 * at the first failing field and shows an error dialog for it; only a full pass reaches
 * registerDevice, which posts asynchronously behind a progress dialog and closes the screen after
 * the user confirms a success reply. Each scan button opens a camera dialog whose barcode detector
 * writes a scanned IMEI into the first or second IMEI field, depending on which button opened it.
 * The scanner fields are reassigned on every scan, and the camera callbacks read those fields, so
 * they act on the most recently opened dialog.
 */
package com.talvelor.lockify.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.talvelor.lockify.R;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.RegisterDeviceModel;
import com.talvelor.lockify.searchablespinner.SearchableSpinner;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.utils.AppUtil;
import com.talvelor.lockify.utils.ClickGuard;
import com.talvelor.lockify.webUtils.WebClientService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDeviceActivity extends AppCompatActivity {

    /**
     * Each field is read as raw text at submit time; only the IMEI comparison during scanning
     * trims whitespace.
     */
    private AppCompatEditText txtLoanAcNo, txtName, txtMobileNo, txtEmail, txtDownPayment, txtEmiAmount, txtNoOfEmi, txtFirstIMEI, txtSecondImeiNo;
    private SearchableSpinner spinFinanceBy;
    private MaterialButton btnScan, btnSubmit, btnScanSecond;
    private ImageView imageViewBack;
    private ArrayAdapter<String> adapter;
    private CheckBox checkbox;

    /**
     * Replaced on every scanBarcode call, so they hold the detector, camera and views of the
     * latest scan dialog only.
     */
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    SurfaceView surfaceView;
    TextView barcodeText;
    /**
     * Last text value read from a barcode, written on the UI thread inside the posted Runnable.
     */
    String barcodeData;
    /**
     * Request code 201 tags the camera permission request made when the preview surface appears
     * without the permission.
     */
    int REQUEST_CAMERA_PERMISSION = 201;
    ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the other two calls, because both dereference the view fields
        // it assigns; a different order would throw NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);

        initViews();
        initListeners();
        populateFinanceSpinner();
    }

    private void initListeners() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation shows its own error dialog on failure, so a failed check needs no
                // further handling here.
                if (isValid()) {
                    registerDevice();
                }
            }
        });
        ClickGuard.guard(btnSubmit);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both scan buttons share scanBarcode and pass the clicked view, whose id later
                // decides which IMEI field receives the scanned value.
                scanBarcode(v);
            }
        });
        ClickGuard.guard(btnScan);

        btnScanSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarcode(v);
            }
        });
        ClickGuard.guard(btnScanSecond);

    }

    private void initViews() {
        txtLoanAcNo = findViewById(R.id.txtLoanAcNo);
        txtName = findViewById(R.id.txtName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtEmail = findViewById(R.id.txtEmail);
        txtDownPayment = findViewById(R.id.txtDownPayment);
        txtEmiAmount = findViewById(R.id.txtEmiAmount);
        txtNoOfEmi = findViewById(R.id.txtNoOfEmi);
        txtFirstIMEI = findViewById(R.id.txtFirstIMEI);
        txtSecondImeiNo = findViewById(R.id.txtSecondImeiNo);

        spinFinanceBy = findViewById(R.id.spinFinanceBy);
        btnScan = findViewById(R.id.btnScan);
        btnScanSecond = findViewById(R.id.btnScanSecond);
        btnSubmit = findViewById(R.id.btnSubmit);
        imageViewBack = findViewById(R.id.imageViewBack);
        // Plays the scan feedback pip on the music stream at full volume; scanBarcode creates a
        // fresh generator each time it opens.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        // These start as the activity layout's views; scanBarcode swaps them for the dialog's own
        // preview and text views.
        surfaceView = findViewById(R.id.surface_view);
        barcodeText = findViewById(R.id.barcode_text);
        checkbox = findViewById(R.id.checkbox);
    }

    private void populateFinanceSpinner() {
        try {
            // Entries come from financeTypeArray; isValid rejects position 0, so the first entry
            // can never be submitted.
            adapter = new ArrayAdapter<String>(RegisterDeviceActivity.this, R.layout.spinner_item,
                    getResources().getStringArray(R.array.financeTypeArray));
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinFinanceBy.setAdapter(adapter);
            spinFinanceBy.setTitle(getString(R.string.titleFinanceBy));
            // Selection is not tracked here; registerDevice reads the selected item's text when
            // the request is built.
            spinFinanceBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            // On any exception the spinner may be left without an adapter, and the error is only
            // logged.
            e.printStackTrace();
        }
    }

    /**
     * Builds the request from the current field values and enqueues it; every reply path and the
     * catch block dismiss the progress dialog shown first.
     */
    private void registerDevice() {

        try {
            WebClientService.showProgressDialog(RegisterDeviceActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(RegisterDeviceActivity.this).getClient().create(ApiInterface.class);

            JsonObject jsonObject = new JsonObject();
            // Values, numeric ones included, go as the strings typed, so amounts like 5000 are
            // sent as "5000"; only agent_id is a JSON number.
            jsonObject.addProperty("loan_id", txtLoanAcNo.getText().toString());
            jsonObject.addProperty("customer", txtName.getText().toString());
            jsonObject.addProperty("phone", txtMobileNo.getText().toString());
            jsonObject.addProperty("email", txtEmail.getText().toString());
            // Sends the selected entry's text, not its position.
            jsonObject.addProperty("finance_by", spinFinanceBy.getSelectedItem().toString());
            jsonObject.addProperty("down_payment", txtDownPayment.getText().toString());
            jsonObject.addProperty("emi_amount", txtEmiAmount.getText().toString());
            jsonObject.addProperty("no_of_emi", txtNoOfEmi.getText().toString());
            jsonObject.addProperty("imei", txtFirstIMEI.getText().toString());
            jsonObject.addProperty("second_imei", txtSecondImeiNo.getText().toString());
            // Integer.valueOf throws NumberFormatException if the stored user id is not numeric;
            // the catch then dismisses the progress dialog and no request is sent.
            jsonObject.addProperty("agent_id", Integer.valueOf(SharedPrefManager.getInstance(RegisterDeviceActivity.this).getUserId()));

            Call<RegisterDeviceModel> call = apiInterface.registerDevice(jsonObject);

            // Retrofit runs the call off the main thread and, on Android, delivers these callbacks
            // on the main thread, so the dialogs can be shown directly.
            call.enqueue(new Callback<RegisterDeviceModel>() {
                @Override
                public void onResponse(Call<RegisterDeviceModel> call, Response<RegisterDeviceModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Only status "S" counts as success; any other value, null included, shows
                        // the server's message in an error dialog, and the form stays open for
                        // correction.
                        if ("S".equals(response.body().getStatus())) {
                            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterDevice))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // The screen closes only after the user confirms the
                                            // success dialog.
                                            finish();
                                        }
                                    }).show();
                        } else {
                            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterDevice))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    } else {
                        // Non-2xx replies fall through to here; the content uses the body's
                        // message when one was parsed, otherwise the generic text.
                        WebClientService.dismissProgressDialog();
                        // Unsuccessful responses carry no body, so show the generic message
                        new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleRegisterDevice))
                                .setContentText(response.body() != null ? response.body().getMessage()
                                        : getString(R.string.contentSomethingWentWrongMsg))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<RegisterDeviceModel> call, Throwable t) {
                    // Covers requests that never got a usable reply, such as network errors or a
                    // body that failed to convert; the user sees only the generic message.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleRegisterDevice))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, showing one dialog for it; for
     * example, with name and email both empty only the name dialog appears. Returns true only when
     * every check, the terms checkbox included, passes.
     */
    private boolean isValid() {

        if (WebClientService.isNull(txtLoanAcNo.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleLoanAcNo))
                    .setContentText(getString(R.string.contentLoanAcNo))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtName.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtEmail.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleEmail))
                    .setContentText(getString(R.string.contentEmail))
                    .show();
            return false;
        } else if (spinFinanceBy.getSelectedItemPosition() == 0) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleFinanceBy))
                    .setContentText(getString(R.string.contentFinanceBy))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtDownPayment.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleDownPayment))
                    .setContentText(getString(R.string.contentDownPayment))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtEmiAmount.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleEmiAmount))
                    .setContentText(getString(R.string.contentEmiAmount))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtNoOfEmi.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleNoOfEmi))
                    .setContentText(getString(R.string.contentNoOfEmi))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtFirstIMEI.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("IMEI")
                    .setContentText("Enter First Device IMEI")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    }).show();
            return false;
        } else if (!AppUtil.validateImei(txtFirstIMEI.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("IMEI")
                    .setContentText("Enter Valid First Device IMEI")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    }).show();
            return false;
        }
        // Reached only when every check above passed, because each earlier failure already
        // returned; the second IMEI is required just like the first.
        if (WebClientService.isNull(txtSecondImeiNo.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("IMEI")
                    .setContentText("Enter Second Device IMEI")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    }).show();
            return false;
        } else if (!AppUtil.validateImei(txtSecondImeiNo.getText().toString())) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("IMEI")
                    .setContentText("Enter Valid Second Device IMEI")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    }).show();
            return false;
        } else if (!checkbox.isChecked()) {
            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleTermsAndCondition))
                    .setContentText(getString(R.string.contentTermsAndCondition))
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Builds a new cancelable dialog on each call and points the shared surfaceView, barcodeText
     * and toneGenerator fields at its views before wiring the camera.
     */
    private void scanBarcode(View v) {

        LayoutInflater layoutInflater = LayoutInflater.from(RegisterDeviceActivity.this);
        View view = layoutInflater.inflate(R.layout.dialog_barcode, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(RegisterDeviceActivity.this)
                .setView(view)
                .setCancelable(true)
                .create();

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        surfaceView = view.findViewById(R.id.surface_view);
        barcodeText = view.findViewById(R.id.barcode_text);
        // Must follow the two view assignments above, because the surface callback is attached to
        // whatever surfaceView holds at this moment.
        initialiseDetectorsAndSources(alertDialog, v);
        // Keeps the soft keyboard hidden while the camera dialog is up.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The camera starts only once the dialog is shown and its preview surface is created,
        // through surfaceCreated below.
        alertDialog.show();
    }

    private void initialiseDetectorsAndSources(AlertDialog alertDialog, View v) {

        // Decodes every barcode format, so non-IMEI codes are also read and filtered later by
        // validateImei.
        barcodeDetector = new BarcodeDetector.Builder(RegisterDeviceActivity.this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // Requests a 1920 by 1080 preview with autofocus and feeds each frame to the detector
        // built above.
        cameraSource = new CameraSource.Builder(RegisterDeviceActivity.this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without the permission, the request is made and this surface stays blank;
                    // nothing here starts the camera after a grant, but a later scan creates a new
                    // surface and checks again.
                    if (ActivityCompat.checkSelfPermission(RegisterDeviceActivity.this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(RegisterDeviceActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Runs when the dialog is dismissed and its surface goes away, stopping the camera
                // for this scan.
                cameraSource.stop();
            }
        });

        // Detections arrive off the UI thread, so the processor posts its view and field updates
        // through barcodeText to the main thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no barcode are ignored, keeping the dialog open and silent.
                if (barcodes.size() != 0) {
                    barcodeText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first detected barcode is read, as the text it carries.
                            // Barcodes without text are ignored: no text, no tone, and the dialog
                            // stays open.
                            if (barcodes.valueAt(0).displayValue != null) {
                                barcodeText.removeCallbacks(null);
                                barcodeData = barcodes.valueAt(0).displayValue;
                                if (AppUtil.validateImei(barcodeData)) {
                                    barcodeText.setText(barcodeData);
                                    // A scan from btnScan fills the first field, and any other
                                    // button fills the second. A value equal to the other field's
                                    // trimmed text is not written: with second IMEI
                                    // "356938035643809", scanning the same code via btnScan leaves
                                    // the first field unchanged.
                                    if (v.getId() == R.id.btnScan) {
                                        if (!txtSecondImeiNo.getText().toString().trim().equals(barcodeData)) {
                                            txtFirstIMEI.setText(barcodeData);
                                        }
                                    } else {
                                        if (!txtFirstIMEI.getText().toString().trim().equals(barcodeData)) {
                                            txtSecondImeiNo.setText(barcodeData);
                                        }
                                    }
                                    // The dialog closes after any value that passes validateImei,
                                    // including one skipped above as a duplicate of the other
                                    // field.
                                    alertDialog.dismiss();
                                }
                                // The tone plays for every barcode with text, whether or not it
                                // passed validation. A repeated pip with the dialog still
                                // open therefore means an invalid value.
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                            }
                        }
                    });
                }
            }
        });
    }

}
