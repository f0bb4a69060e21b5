/*
 * Tests the file screens: FileActivity's choice between photos and videos, and GalleryActivity's
 * listing, empty-folder toasts, multi-select, delete confirmation and tap-to-open. Fixture files
 * are created in the app-specific Pictures or Movies folder with rising modification times. The
 * grid is read through its adapter, and the delete dialog's buttons are clicked and then the main
 * looper is idled so their handlers run. FileManageSys's folder listing is also called directly.
 */
package com.telvatix.hs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.telvatix.hs.utils.FileManageSys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** Files in the app's Pictures or Movies folder, each one minute newer than the one before; a .jpg is a small real JPEG. */
    static File[] files(String dir, String... names) throws IOException {
        // The folder is the app-specific external one that the gallery lists.
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(dir);
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(folder, names[i]);
            // createNewFile fails on an existing file, so each name must be new in the test's
            // folder.
            assertTrue(files[i].createNewFile());
            if (names[i].endsWith(".jpg")) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                // Photo files get a real 8x8 JPEG so thumbnail loading has something to decode;
                // other names stay empty.
                assertTrue(ImageIO.write(image, "jpg", files[i]));
            }
            // Each file is 60 s newer than the one before it: the second name gets the base time
            // plus 60000 ms, so the last name is listed first.
            files[i].setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        return files;
    }

    private static GalleryActivity open(int fileType) {
        // FILETYPE 1 opens photos and 2 opens videos, matching what the file screen sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(FileActivity.FILETYPE, fileType);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static List<String> listed(GalleryActivity activity) {
        GridView grid = activity.findViewById(R.id.fileGV);
        String[] paths = new String[grid.getAdapter().getCount()];
        // Adapter items are full paths; only the file name is kept for comparison.
        for (int i = 0; i < paths.length; i++) paths[i] = new File((String) grid.getAdapter().getItem(i)).getName();
        return Arrays.asList(paths);
    }

    private static boolean marked(GalleryActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.fileGV);
        // A fresh cell built by the adapter, with no view to reuse, shows whether selectIv is
        // visible at that position.
        View cell = grid.getAdapter().getView(position, null, grid);
        return cell.findViewById(R.id.selectIv).getVisibility() == View.VISIBLE;
    }

    private static void tap(GalleryActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.fileGV);
        // Clicks the position with no view, going straight to the grid's item click handling.
        grid.performItemClick(null, position, 0);
    }

    /** The dialog hands a button's click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileScreenOpensPhotosOrVideosAndGoesBack() {
        FileActivity activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        activity.findViewById(R.id.filePho).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getIntExtra(FileActivity.FILETYPE, 0));
        activity.findViewById(R.id.fileRecord).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(FileActivity.FILETYPE, 0));
        activity.findViewById(R.id.fileBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTheFolderNewestFirstAndTabsSwitchIt() throws Exception {
        files(Environment.DIRECTORY_PICTURES, "PIC1.jpg", "PIC2.jpg");
        files(Environment.DIRECTORY_MOVIES, "REC1.mp4", "REC1.jpg", "REC2.avi", "notes.txt");
        GalleryActivity activity = open(1);
        // Newest first: PIC2 was stamped a minute after PIC1.
        assertEquals(Arrays.asList("PIC2.jpg", "PIC1.jpg"), listed(activity));
        GridView grid = activity.findViewById(R.id.fileGV);
        ImageView firstCell = grid.getChildAt(0).findViewById(R.id.imageIv);
        // The thumbnail loads asynchronously, so this waits up to 100 rounds of 50 ms looper time
        // plus 50 ms real time, about 5 s in all.
        for (int i = 0; i < 100 && firstCell.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull("Glide shows the photo in its cell", firstCell.getDrawable());

        ((TextView) activity.findViewById(R.id.fileVideo)).performClick();
        // The video tab lists only the .mp4 and .avi files, newest first; the REC1.jpg cover and
        // notes.txt are left out.
        assertEquals(Arrays.asList("REC2.avi", "REC1.mp4"), listed(activity));
        ((TextView) activity.findViewById(R.id.filePhoto)).performClick();
        assertEquals(Arrays.asList("PIC2.jpg", "PIC1.jpg"), listed(activity));
    }

    @Test
    public void folderListingCreatesAMissingFolderAndSkipsSubfolders() throws IOException {
        File missing = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "new/");
        // A missing folder, given with a trailing slash, yields an empty list and is created as a
        // directory.
        assertTrue(FileManageSys.getPhone_Photos(missing.getPath() + "/").isEmpty());
        assertTrue(missing.isDirectory());

        File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        assertTrue(new File(movies, "folder.mp4").mkdir());
        // A directory named folder.mp4 and a file ending in .MP4x are both left out; only the real
        // .mp4 file is listed, by absolute path.
        files(Environment.DIRECTORY_MOVIES, "REC1.MP4x", "REC2.mp4");
        assertEquals(Arrays.asList(new File(movies, "REC2.mp4").getAbsolutePath()),
                FileManageSys.getPhone_Videos(movies.getPath() + "/"));
    }

    @Test
    public void emptyFoldersSayNoPhotoOrNoVideo() {
        // With both folders empty, opening each tab shows its English toast.
        open(1);
        assertEquals("No Photo", ShadowToast.getTextOfLatestToast());
        open(2);
        assertEquals("No Video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedVideosAreDeletedWithTheirCoverAfterYes() throws IOException {
        File[] videos = files(Environment.DIRECTORY_MOVIES, "REC1.mp4", "REC1.jpg", "REC2.mp4", "REC3.mp4");
        GalleryActivity activity = open(2);
        // In select mode taps mark files instead of opening them. Newest first, the grid holds
        // REC3, REC2 and REC1 at positions 0 to 2, with the cover left out.
        activity.findViewById(R.id.fileSelect).performClick();
        tap(activity, 2); // REC1.mp4
        tap(activity, 0); // REC3.mp4
        assertTrue(marked(activity, 0));
        assertFalse(marked(activity, 1));
        tap(activity, 0);
        assertFalse("a second tap unmarks", marked(activity, 0));
        // Taps made while selecting start no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.fileDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.deleteTipEnglish),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.deleteyesEnglish), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.deleteNoEnglish), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // No closes the dialog and deletes nothing, so all three videos stay listed.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(videos[0].exists());
        assertEquals(3, listed(activity).size());

        activity.findViewById(R.id.fileDelete).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Yes deletes the only marked video, REC1.mp4, and REC1.jpg goes with it as its cover of
        // the same name; REC3 was unmarked and stays.
        assertFalse(videos[0].exists());
        assertFalse("the video's cover goes too", videos[1].exists());
        assertTrue(videos[2].exists());
        assertEquals(Arrays.asList("REC3.mp4", "REC2.mp4"), listed(activity));

        tap(activity, 0);
        assertEquals("select mode is left: a tap plays the video", MyVideoPlayer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoTappedBeforeSelectAllIsUnmarkedByOneTapAndKept() throws IOException {
        File[] photos = files(Environment.DIRECTORY_PICTURES, "PIC1.jpg", "PIC2.jpg");
        GalleryActivity activity = open(1);
        activity.findViewById(R.id.fileSelect).performClick();
        // Position 0 is PIC2, the newer photo.
        tap(activity, 0); // PIC2.jpg
        activity.findViewById(R.id.fileSelectAll).performClick();
        // After select all, a single tap on the photo that was tapped before unmarks it, so its
        // earlier mark and select all count as one.
        tap(activity, 0);
        assertFalse(marked(activity, 0));
        assertTrue(marked(activity, 1));

        activity.findViewById(R.id.fileDelete).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Only PIC1, still marked at position 1, is deleted.
        assertFalse(photos[0].exists());
        assertTrue("the unmarked photo stays", photos[1].exists());
    }

    @Test
    public void selectAllMarksEveryPhotoAndATapOutsideSelectModeOpensIt() throws IOException {
        File[] photos = files(Environment.DIRECTORY_PICTURES, "PIC1.jpg", "PIC2.jpg");
        GalleryActivity activity = open(1);
        activity.findViewById(R.id.fileSelect).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileSelectAll).getVisibility());
        activity.findViewById(R.id.fileSelectAll).performClick();
        assertTrue(marked(activity, 0) && marked(activity, 1));
        // Tapping select again leaves select mode and clears every mark.
        activity.findViewById(R.id.fileSelect).performClick();
        assertFalse(marked(activity, 0) || marked(activity, 1));

        tap(activity, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // Position 1 is the older photo, PIC1, so the viewer gets index 1 and that file's absolute
        // path.
        assertEquals(1, viewer.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
        assertEquals(photos[0].getAbsolutePath(), viewer.getStringExtra(ImagePagerActivity.FILENAME));
    }
}
