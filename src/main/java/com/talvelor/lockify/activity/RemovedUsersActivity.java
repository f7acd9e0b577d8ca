/*
 * Loads the current user's list from the getLoanList endpoint, shows it in a RecyclerView through
 * RemoveUsersAdapter, and filters it as the user types in the search box. getDeviceList is the one
 * loading path: onCreate calls it once, the refresh icon calls it again, and the adapter's
 * status-changed callback calls it after a row changes. Each non-empty response builds a fresh
 * adapter that replaces the old one, while an empty one nulls the adapter field that the search
 * listener checks before filtering. A progress dialog opens before each request and is dismissed
 * on every exit path.
 */
package com.talvelor.lockify.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.lockify.R;
import com.talvelor.lockify.adapter.DeviceListAdapter;
import com.talvelor.lockify.adapter.RemoveUsersAdapter;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetLoansModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemovedUsersActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private EditText txtSearch;
    /**
     * Null until the first non-empty response arrives, rebuilt on each later non-empty load, and
     * set back to null when a load returns no rows.
     */
    private RemoveUsersAdapter adapter;
    private ImageView imageViewBack,imgRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removed_users);
        // initViews must run before initListener, because the listeners are attached to the view
        // fields it fills.
        initViews();
        initListener();
        getDeviceList();
    }

    private void initListener() {
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter only exists once the list has been loaded
                if (adapter != null){
                    // The query is lowercased before it reaches the adapter's filter. Empty text
                    // brings back the whole list.
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh rebuilds the adapter from the server's current data, so rows changed
                // elsewhere show up without reopening the screen.
                getDeviceList();
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        txtSearch = findViewById(R.id.txtSearch);
        imageViewBack = findViewById(R.id.imageViewBack);
        imgRefresh = findViewById(R.id.imgRefresh);
    }


    private void getDeviceList() {
        try {
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface client = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The request is keyed by the user id kept in SharedPrefManager. enqueue returns at
            // once, and Retrofit on Android delivers the callbacks on the main thread, so they can
            // touch the views directly.
            Call<GetLoansModel> call = client.getLoanList(SharedPrefManager.getInstance(this).getUserId());
            call.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Only a list with at least one row takes this branch; for example, a list
                        // of size 0 falls to the else branch just as a null one does.
                        if (!WebClientService.isNull(response.body().getData()) && response.body().getData().size() > 0) {
                            // A status change in any row triggers a full reload, which swaps in a
                            // new adapter built from the fresh server data.
                            adapter = new RemoveUsersAdapter(RemovedUsersActivity.this, response.body().getData(), new DeviceListAdapter.OnDeviceStatusChangedListener() {
                                @Override
                                public void onDeviceStatusChanged() {
                                    getDeviceList();
                                }
                            });
                            // A new layout manager is attached on each load, alongside the new
                            // adapter.
                            recyclerView.setLayoutManager(new LinearLayoutManager(RemovedUsersActivity.this));
                            recyclerView.setAdapter(adapter);
                        }else{
                            // An empty or missing list shows the no-data alert and clears the
                            // rows shown earlier.
                            WebClientService.dismissProgressDialog();
                            adapter = null;
                            recyclerView.setAdapter(null);
                            new SweetAlertDialog(RemovedUsersActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleDeviceList))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // A non-2xx status only closes the dialog: no alert is shown, and the rows
                        // from the previous load stay on screen.
                        WebClientService.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    // Transport or conversion failures end up here; unlike the empty case, the
                    // previous rows and adapter are kept.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(RemovedUsersActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleDeviceList))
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
            // Only exceptions raised while building or enqueuing the call are caught here; the
            // callbacks run later, after this method has returned.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
