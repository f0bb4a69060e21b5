/*
 * Drives the control screen under Robolectric: live stream start, photo capture, recording through
 * the encoder callbacks, teardown, the rotation and fit toggles, navigation, and the record time
 * format. Private fields are read by reflection, icons are identified by the resource they were
 * created from, and LogicWiFi's singleton state is checked directly. The recording test calls the
 * lgHwEncoder callbacks by hand and compares the written file byte for byte.
 */
package com.telvatix.hs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.zenvevan.lgSurfaceView.lgXxhView;
import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tv.danmaku.ijk.media.widget.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    private ControlActivity start() {
        return Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icon swaps can be
     * compared with R.mipmap ids.
     */
    private static int shownIcon(ControlActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Lists files in the app-specific external folder whose whole name matches the regex.
     */
    private static File[] taken(ControlActivity activity, String dir, String pattern) {
        return activity.getExternalFilesDir(dir).listFiles((d, name) -> name.matches(pattern));
    }

    @Test
    public void liveViewConfiguresTheCameraAndStartsTheStreamAfterItsDelay() {
        ControlActivity activity = start();
        LogicWiFi wifi = LogicWiFi.getInstance();
        // Setup registers the activity as LogicWiFi's listener with decode type 0, and the player
        // has produced no output yet.
        assertEquals(activity, wifi.Interface);
        assertEquals(0, wifi.DecodeType);
        IjkVideoView player = activity.findViewById(R.id.ijkVideoView);
        assertFalse(ReflectionHelpers.<Boolean>getField(player, "mOutputVideo"));

        // The stream starts only after a delay, so the main looper is run 500 ms ahead before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("rtsp://192.168.199.1:6060/logic_34", ReflectionHelpers.getField(player, "mVideoPath"));
        assertTrue("prepared reached onStartPlayback", ReflectionHelpers.<Boolean>getField(player, "mOutputVideo"));
    }

    @Test
    public void photoWritesA640x480JpegAndToastsInThePhonesLanguage() {
        ControlActivity activity = start();
        activity.findViewById(R.id.flyPhoto).performClick();

        // Names are PIC plus 17 digits plus .jpg, and exactly one file must appear for one tap.
        File[] photos = taken(activity, Environment.DIRECTORY_PICTURES, "PIC\\d{17}\\.jpg");
        assertEquals(1, photos.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size, giving 640 by 480 without decoding pixels.
        BitmapFactory.decodeFile(photos[0].getPath(), size);
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);
        assertEquals(activity.getString(R.string.takephotoEnglish), ShadowToast.getTextOfLatestToast());

        // Switching the qualifier to German and starting a new activity checks that the toast
        // follows the device language.
        RuntimeEnvironment.setQualifiers("de");
        ControlActivity german = start();
        german.findViewById(R.id.flyPhoto).performClick();
        assertEquals(german.getString(R.string.takephotoGerman), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordShowsTheTimeAndWritesWhatTheEncoderHandsOn() throws Exception {
        ControlActivity activity = start();
        TextView time = activity.findViewById(R.id.recordTime);
        activity.findViewById(R.id.flyRecord).performClick();

        assertEquals(R.mipmap.record_sel, shownIcon(activity, R.id.flyRecord));
        assertEquals(View.VISIBLE, time.getVisibility());
        // Starting a recording writes a REC cover JPEG at once; the video later gets the same name
        // with .mp4.
        File[] covers = taken(activity, Environment.DIRECTORY_MOVIES, "REC\\d{17}\\.jpg");
        assertEquals(1, covers.length);
        assertNull(ShadowToast.getLatestToast());

        // What lgHwEncoder hands on: SPS/PPS open the recording, frames with pts > 0 are written, stop closes it.
        byte[] sps = {0, 0, 0, 1, 0x67, 1}, pps = {0, 0, 0, 1, 0x68, 2}, frame = {0, 0, 0, 1, 0x65, 3};
        activity.lgHwEncoderSpsPps(sps, pps, 640, 480);
        assertEquals(1, LogicWiFi.getInstance().GetAVRecModel());
        // A frame with pts 0 is dropped; the frame at 40 is written after the SPS and PPS.
        activity.lgHwEncoderH264(new byte[]{9}, 0, 1);
        activity.lgHwEncoderH264(frame, 40, 1);
        // Polls up to 40 times, 100 ms apart, giving the display up to 4 s of real time to reach
        // one second.
        for (int i = 0; i < 40 && !"00:01".contentEquals(time.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("time follows LogicWiFi.RecordTimes()", "00:01", time.getText().toString());
        activity.lgHwEncoderStop();
        assertEquals(0, LogicWiFi.getInstance().GetAVRecModel());
        // After stop, frames are ignored, so this one must not reach the file.
        activity.lgHwEncoderH264(frame, 80, 0);

        String video = covers[0].getPath().replace(".jpg", ".mp4");
        // The expected file is SPS, PPS and the pts-40 frame back to back, 18 bytes, without the
        // pts-0 byte 9 or the frame sent after stop.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2, 0, 0, 0, 1, 0x65, 3},
                Files.readAllBytes(new File(video).toPath()));

        // A second tap ends recording and resets the icon, the time text and its visibility.
        activity.findViewById(R.id.flyRecord).performClick();
        assertEquals(R.mipmap.record_nor, shownIcon(activity, R.id.flyRecord));
        assertEquals("00:00", time.getText().toString());
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void leavingWhileRecordingStopsTheTimerAndTheStream() {
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity activity = controller.get();
        activity.findViewById(R.id.flyRecord).performClick();
        // timer is set while recording; destroy must cancel it and clear LogicWiFi's listener.
        assertNotNull(ReflectionHelpers.getField(activity, "timer"));
        controller.pause().stop().destroy();
        assertNull("the record timer is cancelled", ReflectionHelpers.getField(activity, "timer"));
        assertEquals(View.GONE, activity.findViewById(R.id.recordTime).getVisibility());
        assertNull(LogicWiFi.getInstance().Interface);
    }

    @Test
    public void encoderCallbacksWithoutARecordingWriteNothing() {
        ControlActivity activity = start();
        activity.lgHwEncoderSpsPps(new byte[]{1}, new byte[]{2}, 640, 480);
        // Without a record tap there is no file name, so the SPS/PPS callback leaves the record
        // model at 0 and no mp4 is written.
        assertEquals("no record tap, no file name", 0, LogicWiFi.getInstance().GetAVRecModel());
        activity.lgHwEncoderH264(new byte[]{3}, 40, 1);
        activity.lgHwEncoderStop();
        assertEquals(0, taken(activity, Environment.DIRECTORY_MOVIES, ".*\\.mp4").length);
    }

    @Test
    public void destroyingTheRendererReleasesARunningCameraPreview() {
        // The shadow needs a registered camera 0 before CamerasPlay can open it; a return of 0
        // means success.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        lgXxhView view = new lgXxhView(RuntimeEnvironment.getApplication());
        assertEquals(0, view.CamerasPlay(0));
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        view.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void rotateAndFitToggle() {
        ControlActivity activity = start();
        IjkVideoView player = activity.findViewById(R.id.ijkVideoView);
        View view = activity.findViewById(R.id.videoView);

        activity.findViewById(R.id.flyRev).performClick();
        assertEquals(R.mipmap.rotate_180, shownIcon(activity, R.id.flyRev));
        assertTrue(player.isRotation180());
        activity.findViewById(R.id.flyRev).performClick();
        assertEquals(R.mipmap.rotate_nor, shownIcon(activity, R.id.flyRev));
        assertFalse(player.isRotation180());

        activity.findViewById(R.id.flyScreen).performClick();
        assertEquals(R.mipmap.screen_sel, shownIcon(activity, R.id.flyScreen));
        // The videoView's scale field toggles between 1 and 0 along with the screen icon.
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(view, "scale"));
        activity.findViewById(R.id.flyScreen).performClick();
        assertEquals(R.mipmap.screen_nor, shownIcon(activity, R.id.flyScreen));
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(view, "scale"));
    }

    @Test
    public void homeFilesAndBack() {
        ControlActivity activity = start();
        activity.findViewById(R.id.flyFile).performClick();
        // Opening files starts FileActivity but keeps this screen; home and back both finish it.
        assertEquals(FileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.flyHome).performClick();
        assertTrue(activity.isFinishing());

        ControlActivity other = start();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void recordTimeFormatsMinutesAndSeconds() {
        // lgformatTime takes milliseconds and drops any part of a second: 59999 ms is 59 s, shown
        // as 00:59, and 600000 ms is ten minutes, shown as 10:00.
        assertEquals("00:00", ControlActivity.lgformatTime(999));
        assertEquals("00:59", ControlActivity.lgformatTime(59999));
        assertEquals("01:00", ControlActivity.lgformatTime(60000));
        assertEquals("09:59", ControlActivity.lgformatTime(599999));
        assertEquals("10:00", ControlActivity.lgformatTime(600000));
    }
}
