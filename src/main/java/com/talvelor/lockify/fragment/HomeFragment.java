/*
 * Builds the dashboard screen. It inflates the layout, binds its views, wires taps to their
 * screens, fills a one-slide image slider and then asks the server for the user's device and key
 * counts. onCreateView fixes that order, because the listeners, the slider and the count labels
 * all use view fields that initViews assigns first. The counts arrive asynchronously through
 * Retrofit under a progress dialog, which every outcome dismisses. Logout clears the stored user
 * values, finishes the host activity and opens the login screen.
 */
package com.talvelor.lockify.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.talvelor.lockify.R;
import com.talvelor.lockify.activity.InstallationVideoActivity;
import com.talvelor.lockify.activity.LoginActivity;
import com.talvelor.lockify.activity.ProfileActivity;
import com.talvelor.lockify.activity.QrCodeActivity;
import com.talvelor.lockify.activity.RegisterDeviceActivity;
import com.talvelor.lockify.activity.RemovedUsersActivity;
import com.talvelor.lockify.activity.RunningDeviceQrActivity;
import com.talvelor.lockify.activity.SupportActivity;
import com.talvelor.lockify.network.ApiClient;
import com.talvelor.lockify.network.ApiInterface;
import com.talvelor.lockify.retrofitModel.GetDashboardCountModel;
import com.talvelor.lockify.sharedprefrence.SharedPrefManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.talvelor.lockify.webUtils.WebClientService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private ImageSlider image_slider;
    private ArrayList<SlideModel> imageList = new ArrayList<>();
    private String image1, image2, image3;
    private CardView cardQrCode, cardRegisterDevice, cardInstallationVideo, cardSupport, cardRemovedDevices, cardRunningQr,cardMyTransaction;
    private ImageView imgLogout, imageViewProfile;
    /**
     * The count labels are filled only from a successful response; until then, or after an error,
     * they keep whatever text the layout gives them.
     */
    private TextView lblTodayActivationCount,
            lblBalanceKeyCount,
            lblActiveDeviceCount,
            lblPendingDevicesCount,
            lblLockedDeviceCount,
            lblRemovedDeviceCount,
            lblTotalKeyCount,
            lblUsedKeyCount,
            lblAvailableKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run first, since every later step dereferences the fields it assigns; an id missing
        // from the layout would leave a field null and make the listener or label call throw.
        initViews(view);
        initListeners();
        setImage_slider();
        // Only starts the request; the view is returned before any count is shown.
        getCounts();
        return view;
    }

    /**
     * Each card starts its own activity with an explicit intent. The host activity is not
     * finished, so Back returns here. Logout is the one case that closes the host.
     */
    private void initListeners() {
        cardQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), QrCodeActivity.class);
                startActivity(intent);
            }
        });

        cardRunningQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RunningDeviceQrActivity.class);
                startActivity(intent);
            }
        });

        cardRegisterDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RegisterDeviceActivity.class);
                startActivity(intent);

            }
        });

        cardSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SupportActivity.class);
                startActivity(intent);
            }
        });

        cardInstallationVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InstallationVideoActivity.class);
                startActivity(intent);
            }
        });

        cardRemovedDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RemovedUsersActivity.class);
                startActivity(intent);
            }
        });

        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog calls getString, which throws IllegalStateException if the
                // fragment is no longer attached; the catch keeps such a tap from crashing the
                // app.
                try {
                    new SweetAlertDialog(getContext(), 8)
                            .setTitleText(getString(R.string.titleLogout))
                            .setContentText(getString(R.string.contentLogout))
                            .setCancelText(getString(R.string.btnNo))
                            .setConfirmText(getString(R.string.btnYes))
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // On confirm the dialog closes, then four stored user values
                                    // (id, name, mobile, shop) are removed before leaving the
                                    // dashboard.
                                    sweetAlertDialog.dismissWithAnimation();
                                    SharedPrefManager.getInstance(getContext()).deleteUserId();
                                    SharedPrefManager.getInstance(getContext()).deleteUserName();
                                    SharedPrefManager.getInstance(getContext()).deleteUserMobile();
                                    SharedPrefManager.getInstance(getContext()).deleteUserShop();
                                    // The host activity is finished before the login screen
                                    // starts, so the dashboard is not left under it. The
                                    // startActivity call still goes through because finish() only
                                    // schedules destruction, and the fragment stays attached until
                                    // then.
                                    getActivity().finish();
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Cancelling closes the dialog and leaves every stored value
                                    // as it was.
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(getContext(), ProfileActivity.class);
              startActivity(intent);
            }
        });

    }

    /**
     * Rebuilds the slider's list from one remote image scaled with FIT, so the slider always shows
     * exactly one slide.
     */
    private void setImage_slider() {
        image1 = "https://media.example/app/slider_image.png";
        // The list outlives a recreated view, so it is emptied before the slide is added again.
        imageList.clear();
        imageList.add(new SlideModel(image1, ScaleTypes.FIT));
        // The refilled list is passed to the slider on each view creation.
        image_slider.setImageList(imageList);

    }

    /**
     * Binds each field to its id in fragment_home. Note that cardRemovedDevices binds to
     * R.id.cardRemoveDevices, whose spelling differs from the field name.
     */
    private void initViews(View view) {
        image_slider = view.findViewById(R.id.image_slider);
        cardQrCode = view.findViewById(R.id.cardQrCode);
        cardRegisterDevice = view.findViewById(R.id.cardRegisterDevice);
        cardRemovedDevices = view.findViewById(R.id.cardRemoveDevices);
        cardInstallationVideo = view.findViewById(R.id.cardInstallationVideo);
        cardSupport = view.findViewById(R.id.cardSupport);
        cardRunningQr = view.findViewById(R.id.cardRunningQr);
        imgLogout = view.findViewById(R.id.imgLogout);
        lblTodayActivationCount = view.findViewById(R.id.lblTodayActivationCount);
        lblBalanceKeyCount = view.findViewById(R.id.lblBalanceKeyCount);
        lblActiveDeviceCount = view.findViewById(R.id.lblActiveDeviceCount);
        lblPendingDevicesCount = view.findViewById(R.id.lblPendingDevicesCount);
        lblLockedDeviceCount = view.findViewById(R.id.lblLockedDeviceCount);
        lblRemovedDeviceCount = view.findViewById(R.id.lblRemovedDeviceCount);
        lblTotalKeyCount = view.findViewById(R.id.lblTotalKeyCount);
        lblUsedKeyCount = view.findViewById(R.id.lblUsedKeyCount);
        lblAvailableKey = view.findViewById(R.id.lblAvailableKey);
        imageViewProfile = view.findViewById(R.id.imageViewProfile);

    }

    /**
     * Requests the dashboard counts for the stored user id and writes them into the labels. There
     * are three endings: a 2xx response fills the labels, any other status shows a no-data alert,
     * and a failure shows a generic error alert.
     */
    private void getCounts() {
        try {
            // Shown before the call is built, so the catch block and both callbacks must each
            // dismiss it.
            WebClientService.showProgressDialog(getContext(), "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
            // The request is keyed on the user id saved in shared preferences at login.
            Call<GetDashboardCountModel> call = apiInterface.getCounts(SharedPrefManager.getInstance(getContext()).getUserId());
            // enqueue runs the call off the main thread. On Android, Retrofit delivers the
            // callbacks on the main thread, so the labels can be set directly inside them.
            call.enqueue(new Callback<GetDashboardCountModel>() {
                @Override
                public void onResponse(Call<GetDashboardCountModel> call, Response<GetDashboardCountModel> response) {
                    // isSuccessful means an HTTP status from 200 to 299. The body is then read
                    // without a null check, and each getter's result is turned into text with
                    // toString.
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        lblTodayActivationCount.setText(response.body().getTodaysActivation().toString());
                        // The balance label and the available-key label both show getAvailableKey.
                        // For example, a response with availableKey 12 shows "12" in both.
                        lblBalanceKeyCount.setText(response.body().getAvailableKey().toString());
                        lblActiveDeviceCount.setText(response.body().getActiveDevice().toString());
                        lblPendingDevicesCount.setText(response.body().getPendingDevice().toString());
                        lblLockedDeviceCount.setText(response.body().getLockedDevice().toString());
                        lblRemovedDeviceCount.setText(response.body().getRemovedDevice().toString());
                        lblTotalKeyCount.setText(response.body().getTotalKey().toString());
                        lblUsedKeyCount.setText(response.body().getUsedKey().toString());
                        lblAvailableKey.setText(response.body().getAvailableKey().toString());

                    } else {
                        // A status outside 2xx, such as 404 or 500, lands here and gets the
                        // no-data alert rather than the generic error alert.
                        WebClientService.dismissProgressDialog();
                        // A fragment that left its screen meanwhile has no context to alert in.
                        if (!isAdded()) return;
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleCounts))
                                .setContentText(getString(R.string.contentnoData))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<GetDashboardCountModel> call, Throwable t) {
                    // Called on network errors or when the response cannot be converted. The
                    // dialog is dismissed before the isAdded check, so it never stays up even when
                    // no alert can be shown.
                    WebClientService.dismissProgressDialog();
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleCounts))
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
            // Covers only exceptions thrown while building or enqueuing the call. Exceptions
            // inside the callbacks happen later and are not caught here.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
