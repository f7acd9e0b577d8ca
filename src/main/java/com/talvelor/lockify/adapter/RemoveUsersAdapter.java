/*
 * Shows loan records as removable rows, lets the user narrow them by customer name, and deletes a
 * record on the server after a confirm dialog. Two list fields share the work: allListModels holds
 * every record, and listModels holds what is shown, which the filter replaces in publishResults
 * with a list built from allListModels. Tapping a row's delete area opens a yes/no dialog whose
 * yes button calls deleteUser with the record id. deleteUser sends the request asynchronously and,
 * once the user confirms the server's reply, tells the status listener so the owner can reload.
 */
package com.talvelor.lockify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talvelor.lockify.R;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.DeleteUserModel;
import com.talvelor.lockify.retrofitModel.GetLoansListModel;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.webUtils.WebClientService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoveUsersAdapter extends RecyclerView.Adapter<RemoveUsersAdapter.ViewHolder> implements Filterable {
    /**
     * onBindViewHolder and getItemCount both read this field, so they always agree on which list
     * is shown between notifications.
     */
    private List<GetLoansListModel> listModels = new ArrayList<>();
    private List<GetLoansListModel> allListModels = new ArrayList<>();
    private boolean filteredListUsed = false;
    private Context context;
    /**
     * Optional: deleteUser checks it for null and calls it only after a successful delete has been
     * acknowledged.
     */
    private DeviceListAdapter.OnDeviceStatusChangedListener statusChangedListener;

    public RemoveUsersAdapter(Context context, List<GetLoansListModel> listModels, DeviceListAdapter.OnDeviceStatusChangedListener statusChangedListener) {
        this.context = context;
        this.listModels = listModels;
        // Both fields start as the same list. listModels is what is shown, and allListModels
        // stays the full set that every search runs against.
        this.allListModels = listModels;
        this.statusChangedListener = statusChangedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Rows use removed_device_list; not attaching lets the RecyclerView place the row itself.
        View listItem = layoutInflater.inflate(R.layout.removed_device_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // final so the click listeners below can capture this row's record; each bind sets new
        // listeners, so a recycled row deletes the record it currently shows.
        final GetLoansListModel model = listModels.get(position);
        holder.lblName.setText(model.getCustomer());
        holder.lblMobileNo.setText(model.getPhone());
        holder.lblImeiNo1.setText(model.getImei());
        holder.lblImeiNo2.setText(model.getImei2());
        holder.lblLoanBy.setText(model.getFinanceBy());

        // Only the exact string "0" reads as unlocked, with a green label; any other value, such
        // as "1" or "2", shows LOCKED in red. equals is called on the status, so each record needs
        // one.
        if (model.getStatus().equals("0")) {
            holder.lblStatus.setText("UNLOCKED");
            holder.lblStatus.setBackgroundColor(context.getResources().getColor(R.color.green_btn_bg_color));
        } else {
            holder.lblStatus.setText("LOCKED");
            holder.lblStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
        }

        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the confirm button of this dialog is pressed.
                new SweetAlertDialog(context, 8)
                        .setTitleText(context.getString(R.string.titleDelete))
                        .setContentText(context.getString(R.string.contentDelete))
                        .setCancelText(context.getString(R.string.btnNo))
                        .setConfirmText(context.getString(R.string.btnYes))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The confirm dialog is closed first; deleteUser then opens its
                                // own progress dialog for the request.
                                sweetAlertDialog.dismissWithAnimation();
                                deleteUser(model.getId());
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Cancelling sends nothing and leaves the row as it is.
                                sweetAlertDialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    // The number of rows
    @Override
    public int getItemCount() {
        // Counts the shown list, so after a search this is the number of matches, not the number
        // of all records.
        return listModels.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise a row matches when its customer
                // name contains the query, ignoring case: "ab" keeps "XABY" and drops "XBAY".
                // This runs on a worker thread, so the shown list is swapped only in publishResults.
                String charString = charSequence.toString();
                List<GetLoansListModel> shown = listModels;
                if (charString.isEmpty()) {
                    filteredListUsed = false;
                    shown = allListModels;
                } else {
                    // If the scan throws, the list shown so far is returned as the result.
                    try {
                        List<GetLoansListModel> filteredList = new ArrayList<>();
                        // The scan always runs over the full set, never over the previous result,
                        // so widening a query from "abc" to "ab" brings back rows the narrower
                        // query dropped.
                        for (GetLoansListModel row : allListModels) {
                            // Both sides are lowercased here, so a caller need not normalise the
                            // query's case before filtering.
                            if (row.getCustomer().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        filteredListUsed = true;
                        shown = filteredList;
                    } catch (IndexOutOfBoundsException i) {
                        i.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter runs this on the main thread, which is where the shown list can be
                // swapped and the RecyclerView told to redraw every row.
                listModels = (List<GetLoansListModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Sends the id as a JSON body {"userId": id}. The progress dialog opened here is closed on every
     * response, on failure, and when building the call throws.
     */
    private void deleteUser(Integer userid) {
        try {
            WebClientService.showProgressDialog(context, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
            JsonObject object = new JsonObject();
            // The id is sent as a number property; a null id becomes a JSON null in the body.
            object.addProperty("userId", userid);
            Call<DeleteUserModel> call = apiInterface.delete_user(object);
            // enqueue returns at once; Retrofit runs the callbacks below later on the main thread,
            // and the progress dialog stays open until one of them runs.
            call.enqueue(new Callback<DeleteUserModel>() {
                @Override
                public void onResponse(Call<DeleteUserModel> call, Response<DeleteUserModel> response) {
                    // Any 2xx status counts as success and shows the server's message from the
                    // body; the listener is told only when the user confirms that dialog, not when
                    // the response arrives.
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.titleRemoveUser))
                                .setContentText(response.body().getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        if (statusChangedListener != null) {
                                            statusChangedListener.onDeviceStatusChanged();
                                        }
                                    }
                                }).show();
                    } else {
                        // A non-2xx status shows a generic message and does not notify the
                        // listener, so the shown list is not reloaded.
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.titleRemoveUser))
                                .setContentText(context.getString(R.string.contentSomethingWentWrongMsg))
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<DeleteUserModel> call, Throwable t) {
                    // Network errors and failures to convert the response land here; the listener
                    // is not notified.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(context.getString(R.string.titleInternetConnection))
                            .setContentText(context.getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });

        } catch (Exception e) {
            // Exceptions thrown later inside the callbacks are not caught here, since those run
            // after deleteUser has returned.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanBy, lblStatus;
        private LinearLayout llDelete;

        /**
         * Each row's views are looked up once here and reused on every later bind of this holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            lblName = itemView.findViewById(R.id.lblName);
            lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            lblLoanBy = itemView.findViewById(R.id.lblLoanBy);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            llDelete = itemView.findViewById(R.id.llDelete);

        }
    }
}
