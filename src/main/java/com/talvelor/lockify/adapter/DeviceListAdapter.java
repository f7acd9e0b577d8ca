package com.talvelor.lockify.adapter;

import android.content.Context;

import com.talvelor.lockify.retrofitModel.GetLoansListModel;

import java.util.List;

/**
 * The device list's adapter: the rows, search and delete of RemoveUsersAdapter.
 */
public class DeviceListAdapter extends RemoveUsersAdapter {

    /**
     * Told when a row changed a device on the server, so the owner reloads the list.
     */
    public interface OnDeviceStatusChangedListener {
        void onDeviceStatusChanged();
    }

    public DeviceListAdapter(Context context, List<GetLoansListModel> listModels, OnDeviceStatusChangedListener statusChangedListener) {
        super(context, listModels, statusChangedListener);
    }
}
