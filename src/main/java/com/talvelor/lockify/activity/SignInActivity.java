/*
 * Collects a name, mobile number, shop name and password, checks that each one passes the isNull
 * test, then posts them as a JSON object to the proceedSignUp endpoint. isValid gates the request
 * and shows one alert for the first field that fails. The asynchronous callback shows the server's
 * message on success and closes the screen once the user confirms it. Error statuses and transport
 * failures show an error alert and leave the form filled in, so the user can correct it and try
 * again.
 */
package com.talvelor.lockify.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.talvelor.lockify.R;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.SignInModel;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.utils.ClickGuard;
import com.talvelor.lockify.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {
    private TextInputEditText txtName, txtMobileNo, txtShopName, txtPassword;
    private MaterialButton btnProceed;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initViews();
        initListener();
    }

    private void initListener() {
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid shows its own alert when it fails, so nothing else needs to happen on
                // the false path.
                if (isValid()) {
                    proceedSignUp();
                }
            }
        });

        ClickGuard.guard(btnProceed);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ClickGuard.guard(imgBack);
    }

    private void initViews() {
        txtName = findViewById(R.id.txtName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtShopName = findViewById(R.id.txtShopName);
        txtPassword = findViewById(R.id.txtPassword);
        btnProceed = findViewById(R.id.btnProceed);
        imgBack = findViewById(R.id.imgBack);
    }

    /**
     * The fields are checked in a fixed order (name, mobile, shop, password), and the check stops
     * at the first one that fails. For example, with both the name and the password blank, only
     * the name alert appears. No format or length rules are applied here.
     */
    private boolean isValid() {
        if (WebClientService.isNull(txtName.getText().toString())) {
            new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtShopName.getText().toString())) {
            new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleShopName))
                    .setContentText(getString(R.string.contentShopName))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtPassword.getText().toString())) {
            new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassword))
                    .show();
            return false;
        }
        return true;
    }


    private void proceedSignUp() {
        try {
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface client = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The JSON keys are the names the server reads; the shop name goes under agent_shop.
            // Values are sent as typed, with no trimming.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("name", txtName.getText().toString());
            jsonObject.addProperty("phone", txtMobileNo.getText().toString());
            jsonObject.addProperty("password", txtPassword.getText().toString());
            jsonObject.addProperty("agent_shop", txtShopName.getText().toString());
            Call<SignInModel> call = client.proceedSignUp(jsonObject);
            call.enqueue(new Callback<SignInModel>() {
                @Override
                public void onResponse(Call<SignInModel> call, Response<SignInModel> response) {
                    // On a 2xx status the body's message is shown as the success text, and finish
                    // runs only from the confirm button.
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.titleSignUp))
                                .setContentText(response.body().getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        WebClientService.dismissProgressDialog();
                        // Error responses carry no parsed body
                        new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleSignUp))
                                .setContentText(response.body() != null ? response.body().getMessage() : getString(R.string.contentSomethingWentWrongMsg))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<SignInModel> call, Throwable t) {
                    // Network or parsing failures show a generic message, and the form keeps its
                    // contents for a retry.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleSignUp))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            // This only catches exceptions raised while building or enqueuing the request; errors
            // inside the callbacks are not caught here.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
