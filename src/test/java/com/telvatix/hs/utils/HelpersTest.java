/*
 * Robolectric tests of helpers called here directly rather than through a screen. The lxDialog
 * tests open prompts on one instance, press its buttons and compare the ordered log that Calls
 * keeps. The firmware tests play the board on a local ServerSocket: they answer the connection,
 * read the request startUpDate sends, and feed replies that are good, failed or split. They watch
 * the listener and board callback through await, which idles the main looper while it polls. The
 * rest cover writing bitmaps and views to files, a media store lookup through a provider
 * registered under MediaStore's authority, an animation's pace, and the Wi-Fi receiver.
 */
package com.telvatix.hs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.telvatix.hs.myview.lxDialog;
import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The helpers no screen reaches: lxDialog, FirmwareUpdateManager, WifiStateReceiver, and those of FileManageSys, lgUtil, lxAnimation, LogicWiFi. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Records every callback as its name and what code, in call order, so a test can compare the
     * whole sequence. The Map.Entry passed to onlxDialotChose is not recorded.
     */
    private static class Calls implements lxDialog.Callback {
        final List<String> calls = new ArrayList<>();

        public void onlxDialotChose(int what, Map.Entry<String, Integer> thiz) { calls.add("chose " + what); }
        public void onlxDialogCommit(int what) { calls.add("commit " + what); }
        public void onlxDialogDismiss(int what) { calls.add("dismiss " + what); }
        public void onlxDialogCancel(int what) { calls.add("cancel " + what); }
        public void onlxDialogTimeOut(int what) { calls.add("timeout " + what); }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogCommitsOrCancelsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lxDialog dialog = lxDialog.getInstance();
        Calls callback = new Calls();

        dialog.showPrompt(activity, callback, 7, "Low battery");
        assertTrue(dialog.isShowing());
        // ShadowDialog keeps the latest Dialog shown, which is how the prompt's views are reached;
        // the tip carries the text passed in.
        assertEquals("Low battery", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptTip));
        // showPrompt is closed here through its cancel button, and showPrompt1 below through its
        // commit button.
        ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptCancelBtn).performClick();
        assertFalse(dialog.isShowing());

        dialog.showPrompt1(activity, callback, 8, "Update?");
        ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertFalse(dialog.isShowing());
        // Each button's callback comes before the dismiss callback, and both carry the prompt's
        // what code: 7 for the cancelled one, 8 for the committed one.
        assertEquals(List.of("cancel 7", "dismiss 7", "commit 8", "dismiss 8"), callback.calls);
    }

    @Test
    public void aPromptOpenedFromACommitStaysOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lxDialog dialog = lxDialog.getInstance();
        Calls next = new Calls();
        // This callback opens a second prompt on the same instance from inside its commit.
        Calls first = new Calls() {
            @Override public void onlxDialogCommit(int what) {
                super.onlxDialogCommit(what);
                dialog.showPrompt(activity, next, 2, "Second");
            }
        };
        dialog.showPrompt1(activity, first, 1, "First");
        ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        // The second prompt stays open after the first finishes closing. The first prompt's
        // dismiss still goes to the first callback with code 1, not to the second.
        assertTrue(dialog.isShowing());
        assertEquals("Second", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptTip));
        assertEquals(List.of("commit 1", "dismiss 1"), first.calls);
        assertTrue(next.calls.isEmpty());
        dialog.close();
        // The second callback hears nothing until close(), which gives it a dismiss and no cancel.
        assertEquals(List.of("dismiss 2"), next.calls);
    }

    @Test
    public void yesNoDialogTakesTheLanguageSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lxDialog.getInstance().showPrompt2(activity, new Calls(), 1, "Delete?");
        // With no language stored, the yes/no prompt shows the Japanese labels.
        assertEquals("はい", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptCommitBtn));
        assertEquals("いいえ", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptCancelBtn));

        // languageSelect 1 in the preferences file named by SPUtils switches the labels to
        // English. commit() stores it before the next prompt is built.
        activity.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit().putInt("languageSelect", 1).commit();
        lxDialog.getInstance().showPrompt2(activity, new Calls(), 2, "Delete?");
        assertEquals("YES", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptCommitBtn));
        assertEquals("NO", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptCancelBtn));
        assertEquals("Delete?", text(ShadowDialog.getLatestDialog(), R.id.lxDialogPromptTip));
        lxDialog.getInstance().close(); // the dialog is the app's one: leave none open for the next test
    }

    /**
     * Polls up to 100 times, with about 5 s of sleeps in all, and idles the main looper before
     * each try so that posted work runs. A null result means not yet; the first non-null value is
     * returned.
     */
    private static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** A reply of the board: type 5, the status, board id and pix, padded to 21 bytes. */
    private static byte[] reply(int status, int id, int pix) {
        // Status sits at offset 16 and the board id at 17. Offset 18 carries pix with 0x10 set, so
        // reply(0, 3, 2) puts 0x12 there, and the manager must give back 2 from it, as the read
        // below expects.
        byte[] reply = {'C', 'm', 'd', 0, 1, 0, 12, 0, 5, 1, 9, 0, 0, 0, 0, 0, (byte) status, (byte) id, (byte) (0x10 | pix), 2, 0};
        return reply;
    }

    @Test
    public void firmwareManagerConnectsOnceAsksForTheFirmwareTypeAndReadsTheBoard() throws Exception {
        try (ServerSocket board = new ServerSocket(9999, 5, InetAddress.getByName("127.0.0.1"))) {
            // One-element arrays and a list let the lambdas store what the manager reports on its
            // own thread; state stays 0 until the first report.
            int[] state = {0};
            List<int[]> boards = new ArrayList<>();
            FirmwareUpdateManager manager = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), "127.0.0.1");
            manager.setOnSocketConnectListener(s -> state[0] = s);
            // mGetBordId is a public field the manager calls with the id and pix of each good
            // reply.
            manager.mGetBordId = (id, pix) -> boards.add(new int[]{id, pix});
            try (Socket client = board.accept()) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                // The board sends one byte, 0x55. The test then waits until the listener reports
                // something other than 0 and expects Connected.
                out.write(0x55);
                assertEquals(FirmwareUpdateManager.Connected, (int) await(() -> state[0] == 0 ? null : state[0]));

                manager.startUpDate();
                byte[] request = new byte[33];
                // readFully blocks until all 33 request bytes arrive, or throws EOFException if
                // the connection ends first, so the whole request is compared byte by byte.
                new DataInputStream(in).readFully(request);
                assertArrayEquals(new byte[]{'C', 'm', 'd', 0, 1, 0, 24, 0, 5, 1, 9, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFB, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 52}, request);

                out.write(reply(1, 3, 2)); // a failed reply is not read
                // The 300 ms sleep and the idle give a reply read by mistake time to reach the
                // callback before the list is checked as empty.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(boards.isEmpty());
                out.write(reply(0, 3, 2));
                int[] read = await(() -> boards.isEmpty() ? null : boards.get(0));
                assertArrayEquals(new int[]{3, 2}, read);
                out.write(reply(0, 4, 1), 0, 10); // a reply in two pieces is read whole
                // The 200 ms gap lets the first 10 bytes arrive alone, so the manager must wait
                // for the other 11 before it parses.
                Thread.sleep(200);
                out.write(reply(0, 4, 1), 10, 11);
                assertArrayEquals(new int[]{4, 1}, await(() -> boards.size() < 2 ? null : boards.get(1)));

                // With a 300 ms accept timeout, any second connection from the manager fails the
                // test; SocketTimeoutException means none came.
                board.setSoTimeout(300);
                try (Socket second = board.accept()) {
                    throw new AssertionError("a second connection to the board");
                } catch (java.net.SocketTimeoutException expected) {
                }
                client.close();
                // Closing the board's side must turn Connected into DisConnect. await waits only
                // for the state to leave Connected, so any other state fails the assert.
                assertEquals("the board hung up", FirmwareUpdateManager.DisConnect,
                        (int) await(() -> state[0] == FirmwareUpdateManager.Connected ? null : state[0]));
                manager.closeUpDate();
            }
        }
    }

    @Test
    public void firmwareManagerGivesUpOnAHostThatCannotBeResolved() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions on the manager's own thread would not fail the test by themselves, so a
        // default handler collects them; the old handler is restored in the finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Brackets mark an IPv6 literal, and "camera" is not one, so resolving the host fails
            // without any lookup.
            FirmwareUpdateManager manager = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), "[camera]");
            // socketThread is private, so reflection reads it. Joining for up to 10 s and then
            // checking that it is dead shows the thread ends on its own after the failure.
            Thread socketThread = ReflectionHelpers.getField(manager, "socketThread");
            socketThread.join(10_000);
            assertFalse(socketThread.isAlive());
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void bitmapsGoIntoNewFoldersAndAFileThatCannotBeOpenedIsAFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Neither app nor snapshots exists yet, so write_bitmap must create both folders before it
        // writes.
        String nested = context.getExternalFilesDir(null) + "/app/snapshots/";
        assertTrue(FileManageSys.write_bitmap(nested, context, bitmap, "a.jpg"));
        assertTrue(new File(nested, "a.jpg").length() > 0);

        // plain is a file, so no folder can be made under it. write_bitmap must report false, and
        // write_cover, which returns nothing, must neither throw nor leave b.jpg behind.
        File plain = new File(context.getExternalFilesDir(null), "plain");
        assertTrue(plain.createNewFile());
        assertFalse(FileManageSys.write_bitmap(plain + "/", context, bitmap, "b.jpg"));
        FileManageSys.write_cover(plain + "/", context, bitmap, "b.jpg");
        assertFalse(new File(plain, "b.jpg").exists());
    }

    /** A media store that has no row for any file: a query finds nothing, an insert makes row 1 of the table asked. */
    public static class EmptyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // An empty cursor with the columns asked makes every lookup miss.
            return new MatrixCursor(columns);
        }
        /**
         * The table Uri comes back with id 1, so the returned Uri shows which table the caller
         * inserted into.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aVideoMissingFromTheMediaStoreIsAddedToTheExternalTable() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY routes content resolver calls on media Uris to
        // this provider.
        Robolectric.buildContentProvider(EmptyMediaStore.class).create(media);
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "REC1.mp4");
        assertTrue(video.createNewFile());
        // The lookup misses, so getPathOfSystem inserts the file and returns the new row. Id 1 on
        // the external video table shows it chose that table for an .mp4.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1),
                lgUtil.getPathOfSystem(RuntimeEnvironment.getApplication(), video.getPath()));
    }

    @Test
    public void aViewIsSavedAsAJpeg() {
        View view = new View(RuntimeEnvironment.getApplication());
        // layout() gives the view an 8 by 8 size; a view never laid out has width and height 0.
        view.layout(0, 0, 8, 8);
        File jpeg = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "view.jpg");
        LogicWiFi.lgSaveGLSurfaceView2Jpg(view, jpeg.getPath());
        assertTrue(jpeg.length() > 0);
    }

    @Test
    public void translateMovesTheViewSteadilyToItsTarget() {
        // A move from 0 to 100 along x, taking 1000 ms.
        Animation animation = lxAnimation.Translate(0, 100, 0, 0, 1000, null, null, null);
        animation.initialize(10, 10, 10, 10);
        // initialize() gives the sizes the animation needs, and a start time of 0 makes 500 ms the
        // halfway point.
        animation.setStartTime(0);
        Transformation halfway = new Transformation();
        animation.getTransformation(500, halfway);
        float[] matrix = new float[9];
        halfway.getMatrix().getValues(matrix);
        // 50 within 0.5 at halfway means a steady pace; an easing curve would be well off 50
        // there.
        assertEquals(50f, matrix[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void wifiReceiverShowsTheSignalAndZeroWhenOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView image = new ImageView(context);
        // The level is read back from the image's drawable, so the image needs one; getDrawable()
        // would otherwise give null.
        image.setImageDrawable(new ColorDrawable());
        WifiStateReceiver receiver = new WifiStateReceiver(context, image);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);

        receiver.onReceive(context, new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // An info with no IP address counts as not connected, so the level is 0 despite the -50
        // signal.
        assertEquals("not connected", 0, image.getDrawable().getLevel());
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        receiver.onReceive(context, new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // With an address, the level is the platform's bucket for -50 on 5 levels. It must be
        // above 0 for the later drops to 0 to mean anything.
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), image.getDrawable().getLevel());
        assertTrue(image.getDrawable().getLevel() > 0);

        int level = image.getDrawable().getLevel();
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        receiver.onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        // Wi-Fi being enabled and a connected network report leave the level as it was.
        assertEquals(level, image.getDrawable().getLevel());
        receiver.onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)));
        // A disconnected network report drops the level to 0.
        assertEquals(0, image.getDrawable().getLevel());

        // The signal update comes first, so the final 0 is checked after the disabled broadcast
        // follows a signal update.
        receiver.onReceive(context, new Intent(WifiManager.RSSI_CHANGED_ACTION));
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(0, image.getDrawable().getLevel());
    }

    private static boolean onWifiNamed(String name, int type) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // setExtraInfo is hidden from the public API, so reflection calls it; the name travels in
        // the network's extra info.
        ReflectionHelpers.callInstanceMethod(network, "setExtraInfo", ClassParameter.from(String.class, name));
        // The built network becomes the active one the connectivity service reports to
        // getWifiName.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        return WifiStateReceiver.getWifiName(context);
    }

    @Test
    public void cameraWifiIsKnownByItsNamePrefix() {
        // Names pass with or without the double quotes the platform may wrap around an SSID.
        assertTrue(onWifiNamed("\"CAMTECH_0A1B\"", ConnectivityManager.TYPE_WIFI));
        assertTrue(onWifiNamed("FUNTEKCAM01_7", ConnectivityManager.TYPE_WIFI));
        // A name that is only the prefix fails, even in quotes.
        assertFalse("the prefix alone", onWifiNamed("\"MJX\"", ConnectivityManager.TYPE_WIFI));
        assertFalse(onWifiNamed("HomeNet", ConnectivityManager.TYPE_WIFI));
        // A camera name on a mobile network fails, so the network type is checked as well as the
        // name.
        assertFalse("not Wi-Fi", onWifiNamed("CAMTECH_0A1B", ConnectivityManager.TYPE_MOBILE));
    }
}
