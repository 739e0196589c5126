package com.calvolix.videodownloader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;

/**
 * The in-app player: plays the URL it is given with the player headers.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HEADERS = "player_headers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        HashMap<String, String> headers = new HashMap<String, String>();
        Bundle playerHeaders = getIntent().getBundleExtra(EXTRA_HEADERS);
        if (playerHeaders != null) {
            for (String name : playerHeaders.keySet()) {
                headers.put(name, playerHeaders.getString(name));
            }
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)), headers);
        videoView.start();
    }
}
