package com.talvelor.lockify.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.lockify.R;
import com.talvelor.lockify.utils.ClickGuard;

/**
 * Plays the installation video from its address, with the standard playback controls.
 */
public class InstallationVideoActivity extends AppCompatActivity {

    private ImageView imageViewBack;
    private VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_video);
        initViews();
        initListener();

        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getString(R.string.installation_video_url)));
        video.start();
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
        video = findViewById(R.id.video);
    }
}
