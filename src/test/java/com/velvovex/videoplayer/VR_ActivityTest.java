/*
 * Runs VR_Activity under Robolectric and checks what a user would see and what the app leaves
 * behind: view text and icons, both VideoViews, toasts, started intents, system settings, stream
 * volume, shared preferences and media-store rows. Before each test, MediaStoreStandIn is
 * registered under the media authority and given five videos, which the activity's database
 * refresh reads in that order. Tests act through start(), public fields, listeners taken from
 * shadows, touch events, menu items and dialogs. Delayed work runs only when idle() moves the main
 * looper's clock.
 */
package com.velvovex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VR_ActivityTest {
    /**
     * A fresh folder for each test; path() builds every video path, subtitle path and expected URI
     * under its root.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Controller of the most recent start(), used to pause, resume or destroy that activity.
     */
    ActivityController<VR_Activity> controller;

    /** Movies, in the media store's order: c 4 s, a 3 s, d 2 s, b 1 s. Travel: e 0.5 s. */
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
        StartPlayer.addVideo(new File(path(path)), length);
    }

    private String path(String path) {
        return new File(storage.getRoot(), path).getPath();
    }

    /**
     * A null sortValue leaves sort_val out, so the activity's default applies. setup() creates,
     * starts, resumes and shows the activity, so its views are laid out and playback has begun
     * when this returns.
     */
    private VR_Activity start(Integer sortValue, int position) {
        Intent intent = new Intent(context, VR_Activity.class).putExtra("folder_name", "Movies")
                .putExtra("position", position);
        if (sortValue != null) intent.putExtra("sort_val", sortValue);
        controller = Robolectric.buildActivity(VR_Activity.class, intent).setup();
        return controller.get();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due, so
     * delayed hides, countdowns and progress updates fire at exact points.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the resource id the drawable was inflated from, so icons compare against R.drawable
     * ids.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A vertical drag at x; fling lifts the finger while moving, else it rests first. */
    private static void drag(VR_Activity activity, float x, float fromY, float toY, boolean fling) {
        // All events share down time t. The resting variant adds a MOVE at the end point stamped
        // with the UP's time, so nothing moves in the last second before lifting.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        if (!fling) activity.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void tap(VR_Activity activity, long at) {
        long t = SystemClock.uptimeMillis() + at;
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void opensTheChosenVideoInBothViewsAndTracksIt() throws Exception {
        // With no sort_val, position 1 gives b.mp4, the same file as sort 1 (name order a, b, c,
        // d).
        VR_Activity activity = start(null, 1);
        assertEquals("b.mp4", activity.toolbarName.getText().toString());
        // Before any progress update, the end label shows the stored length, which is 1000 ms for
        // b.mp4.
        assertEquals("00:01", activity.endTime.getText().toString());
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.tsec));
        for (VideoView view : new VideoView[]{activity.videoView1, activity.videoView2}) {
            assertEquals(path("Movies/b.mp4"), shadowOf(view).getVideoURIString());
            assertTrue(view.isPlaying());
        }
        // videoView2's prepared listener must mute the player it receives, leaving the sound to
        // videoView1.
        MediaPlayer player = new MediaPlayer();
        shadowOf(activity.videoView2).getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        // 65000 - 5000 = 60000 ms remain, shown with a minus as -01:00. One second of looper time
        // is enough for a progress update.
        shadowOf(activity.videoView1).setDuration(65000);
        activity.videoView1.seekTo(5000);
        idle(1000);
        assertEquals("00:05", activity.startTime.getText().toString());
        assertEquals("-01:00", activity.endTime.getText().toString());

        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        assertEquals(path("Movies/b.mp4"), prefs.getString("vid_path", null));
        // b.mp4 is the fourth row fillMediaStore adds, so its media-store _ID is 4.
        assertEquals(4, prefs.getLong("id", 0));
        assertEquals(1, prefs.getInt("video_position", -1));
    }

    @Test
    public void eachSortValuePicksItsList() throws Exception {
        // Each row holds sort_val, position and the expected letter. Movies is c 4 s, a 3 s, d 2
        // s, b 1 s. Sorts 1 and 2 go by name up and down, and 3 and 4 by length up and down. Sorts
        // 5 to 8 do the same over all five videos, with e.mp4 at 0.5 s. For example, 7 puts e
        // first and 8 puts it last. Sorts 0 and 9 fall back to media-store order c, a, d, b.
        int[][] sortPositionVideo = {{1, 1, 'b'}, {2, 1, 'c'}, {3, 1, 'd'}, {4, 1, 'a'},
                {5, 4, 'e'}, {6, 1, 'd'}, {7, 0, 'e'}, {8, 4, 'e'}, {0, 1, 'a'}, {9, 3, 'b'}};
        for (int[] row : sortPositionVideo) {
            VR_Activity activity = start(row[0], row[1]);
            // The third int is a character code, cast back to build the file name.
            assertEquals("sort " + row[0], (char) row[2] + ".mp4", activity.toolbarName.getText().toString());
        }
    }

    @Test
    public void playButtonPausesAndStartsBothViews() throws Exception {
        VR_Activity activity = start(1, 0);
        activity.playButton.performClick();
        assertFalse(activity.videoView1.isPlaying());
        assertFalse(activity.videoView2.isPlaying());
        assertEquals(R.drawable.ic_play_circle, drawable(activity.playButton));
        activity.playButton.performClick();
        assertTrue(activity.videoView1.isPlaying());
        assertTrue(activity.videoView2.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, drawable(activity.playButton));
    }

    @Test
    public void draggingTheSeekBarSeeksBothViews() throws Exception {
        VR_Activity activity = start(1, 0);
        shadowOf(activity.videoView1).setDuration(10000);
        // Firing the prepared listener after setting the duration lets the activity take in the
        // 10000 ms before setProgress(3000).
        shadowOf(activity.videoView1).getOnPreparedListener().onPrepared(new MediaPlayer());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(activity.seekBar);
        // setProgress alone reports fromUser false, so the listener is called again with true, as
        // a finger drag would.
        activity.seekBar.setProgress(3000);
        listener.onProgressChanged(activity.seekBar, 3000, true);
        assertEquals(3000, activity.videoView1.getCurrentPosition());
        assertEquals(3000, activity.videoView2.getCurrentPosition());
        assertEquals("Time: 00:03", activity.progressInfo.getText().toString());
        // Releasing the thumb updates both labels at once: 3000 ms played and 10000 - 3000 = 7000
        // ms left. It also hides the drag readout.
        listener.onStopTrackingTouch(activity.seekBar);
        assertEquals("00:03", activity.startTime.getText().toString());
        assertEquals("-00:07", activity.endTime.getText().toString());
        assertEquals(View.GONE, activity.progressInfo.getVisibility());
    }

    @Test
    public void previousAndNextRelaunchAtTheNeighbouringPosition() throws Exception {
        // Sort 1, position 2 is c.mp4. Next relaunches at the following row with the same folder
        // and sort, and finishes this activity.
        VR_Activity activity = start(1, 2);
        activity.nextButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("position", -1));
        assertEquals("Movies", next.getStringExtra("folder_name"));
        assertEquals(1, next.getIntExtra("sort_val", -1));
        assertTrue(activity.isFinishing());

        activity = start(1, 2);
        // With 3000 on the seek bar, previous rewinds the current video to 0 without relaunching.
        // With 2000, it relaunches at position 1.
        activity.seekBar.setMax(10000);
        activity.seekBar.setProgress(3000);
        activity.videoView1.seekTo(3000);
        activity.prevButton.performClick();
        assertEquals(0, activity.videoView1.getCurrentPosition());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.seekBar.setProgress(2000);
        activity.prevButton.performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));

        // At either end of the four Movies rows the buttons only show a toast, and after Last
        // Video the activity stays open.
        activity = start(1, 0);
        activity.prevButton.performClick();
        assertEquals("First Video", ShadowToast.getTextOfLatestToast());
        activity = start(1, 3);
        activity.nextButton.performClick();
        assertEquals("Last Video", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void completionStartsTheNextVideoAndFinishesAfterTheLast() throws Exception {
        // Completion acts like next: position 2 relaunches at 3. At position 3, the last of four,
        // nothing starts and the activity finishes.
        VR_Activity activity = start(1, 2);
        shadowOf(activity.videoView1).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
        activity = start(1, 3);
        shadowOf(activity.videoView1).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        // Destroying must take the repeating progress update and any pending control hide off
        // their handlers.
        controller.destroy();
        assertFalse(activity.progressHandler.hasCallbacks(activity.progressRunnable));
        assertFalse(activity.hideControlsHandler.hasCallbacks(activity.hideControlsRunnable));
    }

    @Test
    public void brightnessFollowsItsBarAndLeftHalfSwipesButNeverDropsBelowTen() throws Exception {
        VR_Activity activity = start(1, 0);
        float left = activity.rootLayout.getWidth() / 4f;
        // A quarter of the width lies in the left half. There, an upward fling of 200 px raises
        // brightness from 0 to 20 on the bar, in the system setting and, divided by 255, on this
        // window.
        drag(activity, left, 300, 100, true);
        assertEquals(20, activity.brightnessBar.getProgress());
        assertEquals(20, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        // Two resting downward drags bring the bar to 0, but the setting and the window stop at
        // 10.
        drag(activity, left, 100, 300, false);
        drag(activity, left, 100, 300, false);
        assertEquals(0, activity.brightnessBar.getProgress());
        assertEquals(10, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(10 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);

        // Moving the bar by hand writes 128 straight to the setting. The bar stays up while
        // touched and is gone within 600 ms of release.
        activity.brightnessBar.setProgress(128);
        shadowOf(activity.brightnessBar).getOnSeekBarChangeListener().onProgressChanged(activity.brightnessBar, 128, true);
        assertEquals(128, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(View.VISIBLE, activity.brightnessBar.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, activity.brightnessBar.getVisibility());
        shadowOf(activity.brightnessBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.brightnessBar);
        idle(600);
        assertEquals(View.GONE, activity.brightnessBar.getVisibility());
    }

    @Test
    public void volumeFollowsItsBarAndRightHalfSwipesInHalfSteps() throws Exception {
        VR_Activity activity = start(1, 0);
        AudioManager audio = context.getSystemService(AudioManager.class);
        // The bar counts two steps per stream step, and the stream gets the bar value halved with
        // the remainder dropped: 7 gives 3, 8 gives 4, 13 gives 6.
        assertEquals(30, activity.volumeBar.getMax());
        activity.volumeBar.setProgress(7);
        shadowOf(activity.volumeBar).getOnSeekBarChangeListener().onProgressChanged(activity.volumeBar, 7, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // In the right half, a resting drag moves one bar step (7 to 8) and a fling moves five (8
        // to 13, then back to 8).
        float right = activity.rootLayout.getWidth() * 3 / 4f;
        drag(activity, right, 300, 100, false);
        assertEquals(8, activity.volumeBar.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(activity, right, 300, 100, true);
        assertEquals(13, activity.volumeBar.getProgress());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(activity, right, 100, 300, true);
        assertEquals(8, activity.volumeBar.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tapsToggleTheControlsAndLockIgnoresBackUntilUnlocked() throws Exception {
        VR_Activity activity = start(1, 0);
        // Controls start shown, so the first tap hides them along with the toolbar. A tap a second
        // later brings them back, and 3000 ms without input hides them again.
        tap(activity, 0);
        assertEquals(View.GONE, activity.controls.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        tap(activity, 1000);
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        idle(3000);
        assertEquals(View.GONE, activity.controls.getVisibility());

        tap(activity, 2000);
        // Lock hides the controls and shows only the unlock button, which hides itself within 2500
        // ms. While locked, back is ignored and a tap brings back only the unlock button.
        activity.lockButton.performClick();
        assertEquals(View.GONE, activity.controls.getVisibility());
        assertEquals(View.VISIBLE, activity.unlockButton.getVisibility());
        idle(2500);
        assertEquals(View.GONE, activity.unlockButton.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tap(activity, 5000);
        assertEquals(View.VISIBLE, activity.unlockButton.getVisibility());
        assertEquals(View.GONE, activity.controls.getVisibility());
        activity.unlockButton.performClick();
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.unlockButton.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start(1, 0);
        // Every ImageButton child of the toolbar is clicked, and at least one of them must finish
        // the activity.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) activity.toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenSizeButtonStretchesTheViewsAndRestoresThem() throws Exception {
        VR_Activity activity = start(1, 0);
        // The first click shows the stretch icon and lays the views out to the root's edges:
        // videoView1 down to its bottom, videoView2 up from its top. The second click restores
        // compress and requests a new layout.
        activity.screenSizeButton.performClick();
        assertEquals(R.drawable.stretch, drawable(activity.screenSizeButton));
        assertEquals(activity.rootLayout.getBottom(), activity.videoView1.getBottom());
        assertEquals(activity.rootLayout.getTop(), activity.videoView2.getTop());
        activity.screenSizeButton.performClick();
        assertEquals(R.drawable.compress, drawable(activity.screenSizeButton));
        assertTrue(activity.videoView1.isLayoutRequested());
    }

    @Test
    public void subtitleButtonReportsAMissingFileAndLoadsOneBesideTheVideo() throws Exception {
        // Sort 1, position 0 is a.mp4, so the file looked for is Movies/a.srt.
        VR_Activity activity = start(1, 0);
        // Timed text is attached to videoView2's player, so that view is prepared before the
        // button is pressed.
        shadowOf(activity.videoView2).getOnPreparedListener().onPrepared(new MediaPlayer());
        activity.subtitleButton.performClick();
        assertEquals("Subtitle Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sub_off, drawable(activity.subtitleButton));
        assertEquals(View.GONE, activity.subtitleText1.getVisibility());

        new File(storage.getRoot(), "Movies").mkdirs();
        new File(path("Movies/a.srt")).createNewFile();
        // A new player is prepared after the file exists, and this player must be the one that
        // receives the timed-text listener.
        MediaPlayer player = new MediaPlayer();
        shadowOf(activity.videoView2).getOnPreparedListener().onPrepared(player);
        activity.subtitleButton.performClick();
        assertEquals(R.drawable.sub_on, drawable(activity.subtitleButton));
        // MediaPlayer keeps the listener in a private field with no getter, so the test reads it
        // by reflection.
        MediaPlayer.OnTimedTextListener cues = ReflectionHelpers.getField(player, "mOnTimedTextListener");
        cues.onTimedText(player, new TimedText("<i>Hello</i>", null));
        // The texts change only after idle(0) runs what the listener queued. The italic tags are
        // stripped and both views show the same line.
        idle(0);
        assertEquals("Hello", activity.subtitleText1.getText().toString());
        assertEquals("Hello", activity.subtitleText2.getText().toString());
        activity.subtitleButton.performClick();
        assertEquals(View.GONE, activity.subtitleText2.getVisibility());
        assertNull(ReflectionHelpers.getField(player, "mOnTimedTextListener"));
    }

    @Test
    public void screenshotIsSavedRegisteredAndShared() throws Exception {
        // MediaMetadataRetriever takes frame times in microseconds, so 2000000 matches the 2000 ms
        // seek below. No frame exists at 0 ms.
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path("Movies/a.mp4"), 2000000, frame);
        VR_Activity activity = start(1, 0);
        activity.videoView1.seekTo(2000);
        // A screenshot pauses both views and writes one PNG named from a.mp4 into Pictures/VR
        // Video Player. It also adds an images row whose _data is that path and shows a preview.
        activity.screenshotButton.performClick();
        assertFalse(activity.videoView1.isPlaying());
        assertFalse(activity.videoView2.isPlaying());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VR Video Player").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("a.mp4") && saved[0].getName().endsWith("0.png"));
        assertTrue(saved[0].length() > 0);
        Cursor images = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(images.moveToFirst());
        assertEquals(saved[0].getPath(), images.getString(0));
        assertEquals(View.VISIBLE, activity.screenshotPreview.getVisibility());

        // Share adds a second images row. The chooser's wrapped intent must carry that row's
        // content URI as EXTRA_STREAM, readable through the resolver.
        activity.screenshotPreview.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        images = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null);
        assertTrue(images.moveToPosition(1));
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0)), stream);
        assertTrue(context.getContentResolver().openInputStream(stream).read() >= 0);
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, activity.screenshotPreview.getVisibility());
        assertTrue(activity.videoView1.isPlaying());
        assertTrue(activity.videoView2.isPlaying());

        // With no frame at 0 ms nothing is saved: a toast appears, no preview shows, and there are
        // still only two rows.
        activity.videoView1.seekTo(0);
        activity.screenshotButton.performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.screenshotPreview.getVisibility());
        assertEquals(2, context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null).getCount());
    }

    @Test
    public void timerMenuEntriesAskThenCountDownBeforeResuming() throws Exception {
        // The three entries give 5, 7 and 10 seconds, in the order of the seconds array below.
        int[] menuItems = {R.id.fsec, R.id.ssec, R.id.tsec};
        for (int i = 0; i < menuItems.length; i++) {
            VR_Activity activity = start(1, 0);
            shadowOf(activity).clickMenuItem(menuItems[i]);
            assertFalse(activity.videoView1.isPlaying());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Confirming starts the countdown. After idle(0) the full count shows, and one second
            // short of it both views are still paused. At the full count both resume and the
            // readout hides.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            int seconds = new int[]{5, 7, 10}[i];
            assertEquals("Time Left: " + seconds + " sec", activity.progressInfo.getText().toString());
            idle(seconds * 1000 - 1000);
            assertFalse(activity.videoView2.isPlaying());
            idle(1000);
            assertTrue(activity.videoView1.isPlaying());
            assertTrue(activity.videoView2.isPlaying());
            assertEquals(View.GONE, activity.progressInfo.getVisibility());
        }
        VR_Activity activity = start(1, 0);
        // Declining leaves playback paused with no countdown, even ten seconds later.
        shadowOf(activity).clickMenuItem(R.id.fsec);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10000);
        assertFalse(activity.videoView1.isPlaying());
        assertFalse(activity.videoView2.isPlaying());
    }

    @Test
    public void vrModeButtonGoesBackToTheNormalPlayerOnTheSameVideo() throws Exception {
        // Sort 3, position 1 is d.mp4 (length order b, d, a, c). The mode preference becomes 0,
        // and VideoView_Activity, built from the started intent, must play the same file.
        VR_Activity activity = start(3, 1);
        activity.vrModeButton.performClick();
        assertEquals(0, context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getInt("mode", -1));
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoView_Activity player = Robolectric.buildActivity(VideoView_Activity.class, intent).setup().get();
        assertEquals(path("Movies/d.mp4"), shadowOf(player.videoView).getVideoURIString());
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void withoutTheWriteSettingsGrantGesturesAreOffUntilTheSettingsScreenGivesIt() throws Exception {
        // With WRITE_SETTINGS denied, the activity opens the system screen that grants it, and
        // playback still starts.
        ShadowAppOpsManager appOps = shadowOf(context.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        VR_Activity activity = start(1, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertTrue(activity.videoView1.isPlaying());
        // Without the grant, a tap leaves the controls shown and a fling leaves brightness at 0.
        tap(activity, 0);
        float left = activity.rootLayout.getWidth() / 4f;
        drag(activity, left, 300, 100, true);
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
        assertEquals(0, activity.brightnessBar.getProgress());

        // Returning still denied gives a toast and gestures stay off. Returning after the grant
        // turns them on, so the same fling reaches 20.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Allow permissions to continue", ShadowToast.getTextOfLatestToast());
        drag(activity, left, 300, 100, true);
        assertEquals(0, activity.brightnessBar.getProgress());
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        drag(activity, left, 300, 100, true);
        assertEquals(20, activity.brightnessBar.getProgress());
    }

    @Test
    public void pauseAndResumePutBothViewsBackAtTheSavedPosition() throws Exception {
        VR_Activity activity = start(1, 0);
        // The position at pause is kept. Even though the view moves to 0 while paused, resume puts
        // both views back at 4000.
        activity.videoView1.seekTo(4000);
        controller.pause();
        assertFalse(activity.videoView1.isPlaying());
        assertFalse(activity.videoView2.isPlaying());
        activity.videoView1.seekTo(0);
        controller.resume();
        assertEquals(4000, activity.videoView1.getCurrentPosition());
        assertEquals(4000, activity.videoView2.getCurrentPosition());
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 1 h 2 min 5 s: the hour is unpadded, and minutes and seconds are padded.
        // 65000 ms has no hour and gives 01:05.
        assertEquals("1:02:05", VR_Activity.formatTime(3725000));
        assertEquals("01:05", VR_Activity.formatTime(65000));
    }
}
