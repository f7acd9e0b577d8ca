/*
 * Shows a QR image that Glide loads from a fixed URL into an ImageView, with a back icon that
 * closes the screen. The window is marked secure before its layout is set, and the views are bound
 * before the listener is attached and the image is requested.
 */
package com.talvelor.lockify.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talvelor.lockify.R;
import com.talvelor.lockify.utils.ClickGuard;

public class RunningDeviceQrActivity extends AppCompatActivity {

    private ImageView imageViewBack;
    private ImageView imageViewQr;
    private String qrUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before setContentView, so the QR is kept out of screenshots and
        // non-secure displays from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_running_device_qr);

        initViews();
        initListener();
        loadQrFromUrl();
    }

    private void loadQrFromUrl() {
        qrUrl = "https://vendor-site.example/download/running_qr.png";

        // Glide ties the request to this activity's lifecycle, so a load still running when the
        // screen closes is cancelled.
        Glide.with(this)
                .load(qrUrl.replace("\\","//"))
                .apply(new RequestOptions())
                .into(imageViewQr);
    }

    private void initListener() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ClickGuard.guard(imageViewBack);
    }

    private void initViews() {
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewQr = findViewById(R.id.imageViewQr);
    }
}
