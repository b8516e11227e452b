/*
 * Registers MediaStoreStandIn under the media store authority before any insert, so every addVideo
 * call reaches it; the activity is then launched and the main looper idled one second, and only
 * after that are its views read and drawn.
 */
package com.velvovex.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: plays the phone's part for VR_Activity under Robolectric. As the phone's media
 * scanner would, it puts each video of the listing named by -Dmedia (lines of "path length-in-ms",
 * the path relative to the listing's folder or absolute) into the media store, then starts
 * VR_Activity with the -Dfolder_name, -Dsort_val and -Dposition given (one not given is left out),
 * prints what the screen shows and saves it to target/vr_screen.png. Run by the README's start
 * command; its name does not end in Test, so a plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File listing = new File(System.getProperty("media")).getAbsoluteFile();
        for (String line : Files.readAllLines(listing.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Splitting at the last space keeps spaces inside the path: "clips/a b.mp4 5000" gives
            // path "clips/a b.mp4" and length 5000.
            int space = line.lastIndexOf(' ');
            File video = new File(line.substring(0, space).trim());
            if (!video.isAbsolute()) video = new File(listing.getParentFile(), video.getPath());
            addVideo(video, Long.parseLong(line.substring(space + 1)));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VR_Activity.class);
        if (System.getProperty("folder_name") != null) intent.putExtra("folder_name", System.getProperty("folder_name"));
        for (String extra : new String[]{"sort_val", "position"}) {
            if (System.getProperty(extra) != null) intent.putExtra(extra, Integer.parseInt(System.getProperty(extra)));
        }
        VR_Activity activity = Robolectric.buildActivity(VR_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Toolbar: " + activity.toolbarName.getText());
        System.out.println("Time: " + activity.startTime.getText() + " / " + activity.endTime.getText());
        for (VideoView view : new VideoView[]{activity.videoView1, activity.videoView2}) {
            System.out.println((view == activity.videoView1 ? "Left" : "Right") + " view: "
                    + shadowOf(view).getVideoURIString() + (view.isPlaying() ? ", playing" : ", not playing"));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/vr_screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    /** Puts one video into the media store, as the phone's media scanner would. */
    static void addVideo(File video, long length) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.DURATION, length);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
