package com.talvelor.lockify.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.lockify.R;
import com.talvelor.lockify.utils.ClickGuard;

/**
 * Plays the installation video from its address, with the standard playback controls.
 */
public class InstallationVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_video);
        findViewById(R.id.imageViewBack).setOnClickListener(v -> finish());
        ClickGuard.guard(findViewById(R.id.imageViewBack));

        VideoView video = findViewById(R.id.video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getString(R.string.installation_video_url)));
        video.start();
    }
}
