/*
 * Loads the stored user's loan list from the server and shows it as device rows, with a search box
 * and a refresh button. onCreateView wires the views and listeners before the first load, because
 * the callbacks use them. Each load builds a fresh DeviceListAdapter from the response and hands
 * it a listener that reloads the list, so a status change made from a row fetches the list again.
 * The adapter field is null until data arrives and is reset to null when the server returns no
 * rows, and the search listener checks for that before filtering.
 */
package com.talvelor.lockify.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.lockify.R;
import com.talvelor.lockify.adapter.DeviceListAdapter;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetLoansModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DeviceListFragment extends Fragment {
    private RecyclerView recyclerView;
    private AppCompatEditText txtSearch;
    private ImageView imgRefresh;
    /**
     * Replaced on every load that returns rows and set to null when a load returns none; the
     * search box reads it only after a null check.
     */
    private DeviceListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        initViews(view);
        initListener();
        // Runs last so recyclerView and the listeners exist before any response can arrive.
        getDeviceList();
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        txtSearch = view.findViewById(R.id.txtSearch);
        imgRefresh = view.findViewById(R.id.imgRefresh);
    }

    private void initListener() {
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once the device list has loaded
                if (adapter != null) {
                    // The text is lowercased here, and the filter lowercases both sides again, so
                    // matching ignores case either way. Empty text brings back the whole list.
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh drops the current search: the new adapter shows all rows even when the
                // search box still holds text.
                getDeviceList();
            }
        });
    }

    private void getDeviceList() {
        try {
            // Opened before the request and closed by whichever callback runs, or by the catch
            // below if setting up the call throws.
            WebClientService.showProgressDialog(getContext(), "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
            // The stored user id selects whose loans are listed.
            Call<GetLoansModel> call = apiInterface.getLoanList(SharedPrefManager.getInstance(getContext()).getUserId());
            call.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    if (response.isSuccessful()) {
                        // Closed before the isAdded check, so the spinner does not outlive a
                        // fragment that has left its screen.
                        WebClientService.dismissProgressDialog();
                        // A fragment that left its screen meanwhile has no context to show it in.
                        if (!isAdded()) return;

                        // When data is null or empty, a dialog is shown and the rows shown earlier
                        // are cleared.
                        if (!WebClientService.isNull(response.body().getData()) && response.body().getData().size() > 0) {
                            // A new adapter on each load keeps the rows in step with the server;
                            // its listener reloads, so each reload again wires a listener that
                            // reloads.
                            adapter = new DeviceListAdapter(getContext(), response.body().getData(), new DeviceListAdapter.OnDeviceStatusChangedListener() {
                                @Override
                                public void onDeviceStatusChanged() {
                                    getDeviceList();
                                }
                            });
                            // Setting the layout manager on every load replaces the previous one
                            // with a new vertical list.
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Handle empty response
                            WebClientService.dismissProgressDialog();
                            // Clearing the field stops the search box from filtering rows that are
                            // no longer shown.
                            adapter = null;
                            recyclerView.setAdapter(null);
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleDeviceList))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    } else {
                        // An HTTP error status is shown as a failed load.
                        onFailure(call, new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    // Checked after the spinner is closed, because getString and getContext need
                    // the fragment attached.
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleDeviceList))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });

        } catch (Exception e) {
            // Only errors while building or enqueuing the call are caught here; the callbacks
            // handle everything after that.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }


}
