/*
 * Shows the logged-in user's profile. After inflating the layout and binding its labels and
 * images, it requests the profile for the stored user id. A successful, non-empty response fills
 * the labels, saves the email in shared preferences and loads the profile picture and payment QR
 * with Glide. A progress dialog covers the request and is dismissed on every outcome, and error
 * alerts appear only while the fragment is still added. The edit icon opens the profile screen.
 */
package com.talvelor.lockify.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talvelor.lockify.R;
import com.talvelor.lockify.activity.ProfileActivity;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetProfileDataModel;
import com.talvelor.lockify.retrofitModel.GetProfileModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportFragment extends Fragment {
    private TextView
            lblUserName,
            lblUserMobile,
            lblEmailId,
            lblShop,
            lblPincode,
            lblAddress,
            lblCity,
            lblState;
    private ImageView imgPaymentQr, profileEdit, profileView;
    /**
     * Set from the response in setData and used straight away for the two Glide loads.
     */
    private String profileImageUrl, qrImageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        initViews(view);
        initListener();
        // Runs last because its callback writes into the fields that initViews assigns.
        getProfileData();
        return view;
    }

    /**
     * Only profileEdit gets a listener; the two images are display-only here.
     */
    private void initListener() {
        profileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             Intent intent = new Intent(getContext(), ProfileActivity.class);
             startActivity(intent);
            }
        });
    }

    private void initViews(View view) {
        lblUserName = view.findViewById(R.id.lblUserName);
        lblUserMobile = view.findViewById(R.id.lblUserMobile);
        lblEmailId = view.findViewById(R.id.lblEmailId);
        lblShop = view.findViewById(R.id.lblShop);
        lblPincode = view.findViewById(R.id.lblPincode);
        lblAddress = view.findViewById(R.id.lblAddress);
        lblCity = view.findViewById(R.id.lblCity);
        lblState = view.findViewById(R.id.lblState);
        profileView = view.findViewById(R.id.profileView);
        imgPaymentQr = view.findViewById(R.id.imgPaymentQr);
        profileEdit = view.findViewById(R.id.profileEdit);
    }

    private void getProfileData() {
        try {
            // Shown before the call is built, so the catch block and every callback branch must
            // dismiss it.
            WebClientService.showProgressDialog(getContext(), "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
            // The request is keyed on the user id saved in shared preferences at login.
            Call<GetProfileModel> call = apiInterface.getProfile(SharedPrefManager.getInstance(getContext()).getUserId());
            call.enqueue(new Callback<GetProfileModel>() {
                @Override
                public void onResponse(Call<GetProfileModel> call, Response<GetProfileModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // A fragment that left its screen meanwhile has no context to show it in.
                        if (!isAdded()) return;
                        // WebClientService.isNull decides between filling the screen and a no-data
                        // alert. For example, a 200 response whose profile isNull reports as empty
                        // ends in the alert titled by titleProfile.
                        if (!WebClientService.isNull(response.body().getProfile())) {
                            setData(response.body().getProfile());
                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    } else {
                        // A status outside 2xx only dismisses the dialog. No alert is shown, and
                        // the labels keep their layout text.
                        WebClientService.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetProfileModel> call, Throwable t) {
                    // Network or conversion failure. The dialog is dismissed before the isAdded
                    // check, so it closes even when no alert can be shown.
                    WebClientService.dismissProgressDialog();
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleProfile))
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
            // Covers only exceptions thrown while building or enqueuing the call, not those raised
            // later inside the callbacks.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Every label comes from the model except the user name, which is read from shared
     * preferences.
     */
    private void setData(GetProfileDataModel model) {

        lblUserName.setText(SharedPrefManager.getInstance(getContext()).getUsername());
        lblUserMobile.setText(model.getDisplayPhone());
        // Showing the profile also overwrites the stored email with the server's value.
        SharedPrefManager.getInstance(getContext()).saveEmailId(model.getEmail());
        lblEmailId.setText(model.getEmail());
        lblShop.setText(model.getShop());
        lblPincode.setText(model.getPincode());
        lblAddress.setText(model.getAddress());
        lblCity.setText(model.getCity());
        lblState.setText(model.getState());
        profileImageUrl = model.getProfilePic();
        qrImageUrl = model.getPaymentQr();

        // Each backslash in the URL is replaced with two forward slashes before loading; for
        // example "a\b" becomes "a//b". Both URLs must be non-null, because replace is called on
        // them directly. Only the profile picture is circle-cropped.
        Glide.with(getContext()).load(profileImageUrl.replace("\\", "//")).circleCrop()
                .apply(new RequestOptions()).into(profileView);
        // The payment QR loads uncropped with default request options.
        Glide.with(getContext()).load(qrImageUrl.replace("\\", "//"))
                .apply(new RequestOptions()).into(imgPaymentQr);
    }

}
