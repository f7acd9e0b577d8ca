package com.talvelor.lockify.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.lockify.R;
import com.talvelor.lockify.utils.ClickGuard;

public class QrCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        findViewById(R.id.imageViewBack).setOnClickListener(v -> finish());
        ClickGuard.guard(findViewById(R.id.imageViewBack));
    }
}
