package com.talvelor.lockify.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.lockify.R;
import com.talvelor.lockify.utils.ClickGuard;

public class QrCodeActivity extends AppCompatActivity {

    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initViews();
        initListener();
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
    }
}
