package com.talvelor.lockify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.talvelor.lockify.R;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.LoginModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import com.talvelor.lockify.utils.ClickGuard;
import com.talvelor.lockify.webUtils.WebClientService;

import cn.pedant.SweetAlert.SweetAlertDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen. An agent already stored goes straight to the dashboard; otherwise the mobile
 * number and password are sent to login, and the agent the server returns is stored.
 */
public class LoginActivity extends AppCompatActivity {
    private TextInputEditText txtMobileNo, txtPassword;
    private MaterialButton btnProceed;
    private TextView lblSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WebClientService.isNull(SharedPrefManager.getInstance(this).getUserId())) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        initViews();
        initListener();
    }

    private void initViews() {
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtPassword = findViewById(R.id.txtPassword);
        btnProceed = findViewById(R.id.btnProceed);
        lblSignUp = findViewById(R.id.lblSignUp);
    }

    private void initListener() {
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    login();
                }
            }
        });
        ClickGuard.guard(btnProceed);

        lblSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignInActivity.class));
            }
        });
    }

    private boolean isValid() {
        if (WebClientService.isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo))
                    .show();
            return false;
        } else if (WebClientService.isNull(txtPassword.getText().toString())) {
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassword))
                    .show();
            return false;
        }
        return true;
    }

    private void login() {
        try {
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface client = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("phone", txtMobileNo.getText().toString());
            jsonObject.addProperty("password", txtPassword.getText().toString());
            client.login(jsonObject).enqueue(new Callback<LoginModel>() {
                @Override
                public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                    WebClientService.dismissProgressDialog();
                    LoginModel body = response.body();
                    if (response.isSuccessful() && "S".equals(body.getStatus())) {
                        SharedPrefManager prefManager = SharedPrefManager.getInstance(LoginActivity.this);
                        prefManager.saveUserId(String.valueOf(body.getId()));
                        prefManager.saveUserName(body.getName());
                        prefManager.saveUserMobile(body.getPhone());
                        prefManager.saveUserShop(body.getShop());
                        openDashboard();
                    } else {
                        showError(body != null ? body.getMessage() : getString(R.string.contentSomethingWentWrongMsg));
                    }
                }

                @Override
                public void onFailure(Call<LoginModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    showError(getString(R.string.contentSomethingWentWrongMsg));
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void showError(String message) {
        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.titleLogin))
                .setContentText(message)
                .show();
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
