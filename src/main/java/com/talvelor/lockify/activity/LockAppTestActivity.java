package com.talvelor.lockify.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.lockify.R;
import com.talvelor.lockify.adapter.LockAppTestAdapter;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetLoansModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import com.talvelor.lockify.webUtils.WebClientService;

import cn.pedant.SweetAlert.SweetAlertDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stored agent's loans from getLoanList, read only, through LockAppTestAdapter.
 */
public class LockAppTestActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_app_test);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getLoanList();
    }

    private void getLoanList() {
        try {
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface client = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            client.getLoanList(SharedPrefManager.getInstance(this).getUserId()).enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful() && !WebClientService.isNull(response.body().getData())) {
                        recyclerView.setAdapter(new LockAppTestAdapter(LockAppTestActivity.this, response.body().getData()));
                    }
                }

                @Override
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(LockAppTestActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleDeviceList))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
