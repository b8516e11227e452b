package com.velvovex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VR_ActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();

    /** Movies: c, a, d, b (lengths 4, 3, 2, 1 s in name order c a d b: 4000 3000 2000 1000); Travel: e (500 ms). */
    @Before
    public void fillMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        addVideo("Movies/c.mp4", 4000);
        addVideo("Movies/a.mp4", 3000);
        addVideo("Movies/d.mp4", 2000);
        addVideo("Movies/b.mp4", 1000);
        addVideo("Travel/e.mp4", 500);
    }

    private void addVideo(String path, long length) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, new File(storage.getRoot(), path).getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Video.Media.DURATION, length);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private VR_Activity start(Integer sortValue, int position) throws InterruptedException {
        Intent intent = new Intent(context, VR_Activity.class).putExtra("folder_name", "Movies")
                .putExtra("position", position);
        if (sortValue != null) intent.putExtra("sort_val", sortValue);
        VR_Activity activity = Robolectric.buildActivity(VR_Activity.class, intent).setup().get();
        activity.firstVideoThread.join();
        activity.secondVideoThread.join();
        return activity;
    }

    @Test
    public void opensTheChosenVideoInBothViews() throws Exception {
        VR_Activity activity = start(null, 1);
        String path = new File(storage.getRoot(), "Movies/b.mp4").getPath();
        assertEquals("b.mp4", activity.toolbarName.getText().toString());
        assertEquals("00:01", activity.endTime.getText().toString());
        for (VideoView view : new VideoView[]{activity.videoView1, activity.videoView2}) {
            assertEquals(path, shadowOf(view).getVideoURIString());
            assertTrue(view.isPlaying());
        }
    }
}
