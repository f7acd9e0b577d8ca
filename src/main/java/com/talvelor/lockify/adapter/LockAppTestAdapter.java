/*
 * Binds a list of loan records to RecyclerView rows, one row per list element, each built from the
 * user_device_list layout. onCreateViewHolder inflates a row, and its ViewHolder looks up the text
 * views and button once. onBindViewHolder then copies the record at the given position into those
 * views, and getItemCount counts the same list that onBindViewHolder indexes.
 */
package com.talvelor.lockify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.lockify.R;
import com.talvelor.lockify.activity.LockAppTestActivity;
import com.talvelor.lockify.retrofitModel.GetLoansListModel;

import java.util.ArrayList;
import java.util.List;

public class LockAppTestAdapter extends RecyclerView.Adapter<LockAppTestAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list by reference, so later binds
     * see any changes the caller makes to that list.
     */
    private List<GetLoansListModel> data = new ArrayList<>();
    private Context context;

    public LockAppTestAdapter(LockAppTestActivity lockAppTestActivity, List<GetLoansListModel> data) {
        this.data = data;
        this.context = lockAppTestActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's parameters apply.
        View listItem = layoutInflater.inflate(R.layout.user_device_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each field, status included, is shown exactly as the record returns it, with no mapping
        // of codes to words.
        GetLoansListModel model = data.get(position);

        holder.lblName.setText(model.getCustomer());
        holder.lblMobileNo.setText(model.getPhone());
        holder.lblLoanBy.setText(model.getFinanceBy());
        holder.lblImeiNo1.setText(model.getImei());
        holder.lblImeiNo2.setText(model.getImei2());
        holder.lblStatus.setText(model.getStatus());

        holder.btnViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, the one onBindViewHolder reads by position.
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanBy, lblStatus;
        private AppCompatButton btnViewInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            lblName = itemView.findViewById(R.id.lblName);
            lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            lblLoanBy = itemView.findViewById(R.id.lblLoanBy);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            btnViewInfo = itemView.findViewById(R.id.btnViewInfo);
        }
    }

}
