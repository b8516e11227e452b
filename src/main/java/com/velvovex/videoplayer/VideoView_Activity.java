/*
 * Plays one video full screen with the platform's playback controls. It refreshes VideoDbHelper
 * and takes the list VR_Activity.queryVideos builds from sort_val (1 when absent) and folder_name.
 * It then moves to the position extra (0 when absent), reads that row's path and starts the view.
 */
package com.velvovex.videoplayer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.VideoDbHelper;

/**
 * The normal player: the video that VR_Activity would pick for the same folder_name, sort_val and
 * position, in one VideoView filling the screen, with the platform's MediaController.
 */
public class VideoView_Activity extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        VideoDbHelper myDbHelper = new VideoDbHelper(VideoView_Activity.this);
        myDbHelper.open();
        Cursor cursor = VR_Activity.queryVideos(myDbHelper, intent.getIntExtra("sort_val", 1),
                intent.getStringExtra("folder_name"));
        cursor.moveToPosition(intent.getIntExtra("position", 0));

        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        // The path goes into the URI before the cursor and database close, so nothing after this
        // line needs them.
        videoView.setVideoURI(Uri.parse(cursor.getString(cursor.getColumnIndex("path"))));
        cursor.close();
        myDbHelper.close();
        videoView.start();
    }
}
