/*
 * Plays the video whose URI string arrives in the "uri" intent extra, in a VideoView with standard
 * media controls and a toolbar up button. onSaveInstanceState saves the playback position and
 * onCreate reads it back. Once the player is prepared it seeks to that position. It starts playing
 * only when the position is 0; otherwise it stays paused at the restored point so the user resumes
 * it.
 */
package com.ixdevo.mydocpro.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.utils.LogUtils;

public class VideoViewActivity extends AppCompatActivity {
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Position in milliseconds to seek to when the player is prepared; 0 on a fresh launch.
     */
    private int stopPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.video_activity_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Uri.parse throws when the "uri" extra is absent, because the string is then null.
        Uri uri = Uri.parse(getIntent().getStringExtra("uri"));

        if (mediaController == null) {
            mediaController = new MediaController(this);
        }

        videoView = findViewById(R.id.video_view);
        if (savedInstanceState != null) {
            stopPosition = savedInstanceState.getInt("stopPosition");
        }
        try {
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);

        } catch (Exception e) {
            LogUtils.error("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.seekTo(stopPosition);
                if (stopPosition == 0) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in milliseconds under the same key that onCreate reads on recreation.
        outState.putInt("stopPosition", videoView.getCurrentPosition());
    }
}
