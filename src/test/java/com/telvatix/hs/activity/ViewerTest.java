/*
 * Robolectric tests that drive the photo pager and the video player through their own intents,
 * views and dialogs. The photo tests make real files in the Pictures folder and open the viewer at
 * a page. They then page, share, delete through the confirm dialog and go back, checking both the
 * labels and the files on disk. The video tests register a duration for each file with
 * ShadowMediaPlayer and advance the main looper's clock to play it. They then read the time
 * labels, seek bar, play icon and finishing state.
 */
package com.telvatix.hs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvatix.hs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;

/** The photo viewer (ImagePagerActivity) and the video player (MyVideoPlayer). */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** FileProvider keeps its roots for the process; each test has a folder of its own. */
    @Before
    public void forgetFileProviderRoots() {
        // The map is private and static, so reflection is the only way to clear it; otherwise
        // roots built in an earlier test would be reused for this test's folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The pager lists the files in reverse of the array, so page 0 shows the last file, PIC3.jpg
     * in the paging test. The file name passed must therefore be the one at that page: with three
     * photos and index 1 it is photos[3 - 1 - 1] = photos[1], PIC2.jpg.
     */
    private static ImagePagerActivity openPhoto(File[] photos, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index)
                .putExtra(ImagePagerActivity.FILENAME, photos[photos.length - 1 - index].getAbsolutePath());
        // setup() takes the activity through create, start and resume, so the views are filled
        // before the caller reads them.
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Deletes whatever page is shown, through the confirm dialog that the delete button opens.
     */
    private static void deleteShownPhoto(ImagePagerActivity activity) {
        activity.findViewById(R.id.hackdelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming sits on the negative button. Checking its label first makes a swap of the two
        // buttons fail here rather than silently pressing the other answer.
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click queued on the main looper, so the caller sees the file gone and
        // the pager updated.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoViewerPagesDeletesSharesAndGoesBack() throws IOException {
        // photos[i] holds the i-th name, as the asserts below show: deleting the shown PIC1.jpg
        // removes photos[0].
        File[] photos = GalleryActivityTest.files(Environment.DIRECTORY_PICTURES, "PIC1.jpg", "PIC2.jpg", "PIC3.jpg");
        ImagePagerActivity activity = openPhoto(photos, 1);
        // The indicator is 1-based, "page/count", so index 1 of three reads "2/3".
        assertEquals("2/3", text(activity, R.id.indicator));
        assertEquals("PIC2.jpg", text(activity, R.id.name_tv));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Paging to item 2 moves both labels: the last page shows the first file, photos[0].
        assertEquals("3/3", text(activity, R.id.indicator));
        assertEquals("PIC1.jpg", text(activity, R.id.name_tv));

        // Sharing wraps an ACTION_SEND_MULTIPLE intent in a chooser. Its stream Uris are content
        // Uris whose path ends in the shown file's name.
        activity.findViewById(R.id.systemshared).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", streams.get(0).getScheme());
        assertTrue(streams.get(0).getPath().endsWith("/PIC1.jpg"));

        // Deleting PIC1.jpg removes only photos[0] from disk and drops the pager to two pages.
        deleteShownPhoto(activity);
        assertFalse(photos[0].exists());
        assertTrue(photos[1].exists() && photos[2].exists());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        // Back on page 0, the last file in array order, PIC3.jpg, is shown.
        assertEquals("PIC3.jpg", text(activity, R.id.name_tv));
        deleteShownPhoto(activity);
        assertFalse(photos[2].exists());
        assertEquals("1/1", text(activity, R.id.indicator));
        // With one file left the indicator reads "1/1". The name must move to the remaining
        // PIC2.jpg rather than keep the deleted file's name.
        assertEquals("the name follows the photo now shown", "PIC2.jpg", text(activity, R.id.name_tv));

        activity.findViewById(R.id.hackyback).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A viewer with one photo closes itself once that photo is deleted, rather than showing an
     * empty pager.
     */
    @Test
    public void deletingTheLastPhotoClosesTheViewer() throws IOException {
        File[] photos = GalleryActivityTest.files(Environment.DIRECTORY_PICTURES, "PIC1.jpg");
        ImagePagerActivity activity = openPhoto(photos, 0);
        assertEquals("1/1", text(activity, R.id.indicator));
        deleteShownPhoto(activity);
        assertFalse(photos[0].exists());
        assertTrue(activity.isFinishing());
    }

    private static MyVideoPlayer play(File video) {
        return play(video, 5000);
    }

    private static MyVideoPlayer play(File video, int durationMs) {
        // The shadow player takes its duration from media info registered for the data source, so
        // the info is keyed by the same absolute path the intent hands the player. The second
        // argument, 0, is the preparation delay, so preparing completes without waiting on the
        // clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVideoPlayer.class)
                .putExtra(MyVideoPlayer.VIDEO_URL, video.getAbsolutePath());
        MyVideoPlayer activity = Robolectric.buildActivity(MyVideoPlayer.class, intent).setup().get();
        // Idling delivers the prepared callback, so the player has its duration and is running
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the player's clock run, then the player's 100 ms timer refresh the screen. */
    private static void playFor(long ms) throws InterruptedException {
        // The shadow player's position follows the clock that idleFor moves. The sleep is
        // wall-clock time that idleFor does not pass, giving work off the main thread a chance to
        // post its refresh. The last idle then runs those posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownIcon(MyVideoPlayer activity) {
        // The icon is compared by the resource id its drawable was created from, which Robolectric
        // records.
        return shadowOf(((ImageView) activity.findViewById(R.id.reviewplay_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoPlayerPlaysPausesAndFinishesAtTheEnd() throws Exception {
        File video = GalleryActivityTest.files(Environment.DIRECTORY_MOVIES, "REC1.mp4")[0];
        MyVideoPlayer activity = play(video);
        assertEquals("00:05", text(activity, R.id.reviewtotal_time));

        playFor(2000);
        assertEquals("00:02", text(activity, R.id.reviewplay_time));
        int progress = ((SeekBar) activity.findViewById(R.id.reviewseekbar)).getProgress();
        // The bounds read the bar on a scale of 100: 2000 of 5000 ms gives 40, and the limit of 50
        // allows up to 2500 ms played by the time of the refresh.
        assertTrue("2 s of 5 s: " + progress, progress >= 40 && progress < 50);

        // The first click pauses: the icon turns to video_btn_down, and another second of clock
        // leaves the time at "00:02".
        activity.findViewById(R.id.reviewplay_btn).performClick();
        assertEquals(R.mipmap.video_btn_down, shownIcon(activity));
        playFor(1000);
        assertEquals("paused", "00:02", text(activity, R.id.reviewplay_time));
        activity.findViewById(R.id.reviewplay_btn).performClick();
        assertEquals(R.mipmap.video_btn_on, shownIcon(activity));
        assertFalse(activity.isFinishing());

        // 3500 ms more passes the 3000 ms left, so the completion callback runs and closes the
        // screen.
        playFor(3500);
        assertTrue("completion finishes the screen", activity.isFinishing());
    }

    @Test
    public void videoPlayerTimesIgnoreTheTimeZoneAndAZeroDuration() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A half-hour offset is used because a whole-hour offset leaves minutes and seconds
        // unchanged. A formatter that treated 5000 ms as a time of day in this zone would print
        // "30:05" instead of "00:05".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            File[] videos = GalleryActivityTest.files(Environment.DIRECTORY_MOVIES, "REC1.mp4", "REC2.mp4");
            assertEquals("00:05", text(play(videos[0]), R.id.reviewtotal_time));

            // A zero duration must show "00:00" and keep the bar at 0 while two seconds of clock
            // run.
            MyVideoPlayer stream = play(videos[1], 0);
            assertEquals("00:00", text(stream, R.id.reviewtotal_time));
            playFor(2000);
            assertEquals(0, ((SeekBar) stream.findViewById(R.id.reviewseekbar)).getProgress());
        } finally {
            // The default zone is process-wide, so it is restored even when an assert fails, for
            // the tests that follow.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void videoPlayerControlsShowHideShareAndBack() throws Exception {
        File video = GalleryActivityTest.files(Environment.DIRECTORY_MOVIES, "REC1.mp4")[0];
        MyVideoPlayer activity = play(video);
        View bottom = activity.findViewById(R.id.reviewvideo_bottom_layout);
        View layout = activity.findViewById(R.id.reviewvideolayout);
        // The same time serves as down and event time. Only an ACTION_UP is sent, and the layout
        // reacts to it without an ACTION_DOWN first.
        long now = SystemClock.uptimeMillis();

        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The first tap hides the bottom bar; 500 ms of looper time let delayed or animated hiding
        // finish before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bottom.getVisibility());
        // The second tap shows the bar again at once, with no idling.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, bottom.getVisibility());

        activity.findViewById(R.id.videoShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());

        activity.findViewById(R.id.backPre).performClick();
        assertTrue(activity.isFinishing());
    }
}
