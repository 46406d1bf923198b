package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import hu.garvibex.adapter3g.android.activities.IpCameraViewActivity;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.dialogs.CameraAuthDialog;
import hu.garvibex.adapter3g.android.enums.Message;
import tccserver.CameraServer;
import tccserver.TccServer;
import veg.mediaplayer.sdk.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IP camera view, reached from an alarm notification with a camera URL, against the camera
 * stand-in: the snapshot, the credentials dialog, the rtsp player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class IpCameraTest {

    private static TccServer server;
    private static CameraServer camera;

    @BeforeClass
    public static void startServers() throws Exception {
        server = TccServer.start();
        camera = CameraServer.start();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        camera.stop();
    }

    /** The alert's Yes opens the camera view, which shows the camera's snapshot. */
    @Test
    public void alertYesShowsSnapshot() {
        Activity view = yes(alarm(camera.snapshotUrl(camera.userName() + ":" + camera.password())));
        assertSnapshotShown(view);
    }

    /** The inbox's camera icon tells a URL that can't be shown, and opens nothing. */
    @Test
    public void inboxCameraIconTellsInvalidUrl() {
        Activity main = alarm("c2:camera-7/snapshot.png");
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);
        ((MainActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.closeBtn).performClick();
        Activity inbox = AppHost.follow(main);
        Intent startedLast = shadowOf(inbox).peekNextStartedActivity();
        inbox.findViewById(R.id.notificationItemCameraIcon).performClick();
        assertEquals(inbox.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertEquals(startedLast, shadowOf(inbox).peekNextStartedActivity());
    }

    /**
     * A camera that refuses brings the credentials dialog; empty fields are told, wrong
     * credentials bring the dialog back, good ones show the picture.
     */
    @Test
    public void refusedCameraAsksForCredentials() {
        Activity auth = authOf(yes(alarm(camera.snapshotUrl(null))));
        assertTrue(auth instanceof CameraAuthDialog);
        auth.findViewById(R.id.okBtn).performClick();
        assertEquals(auth.getString(R.string.add_adapter_empty_user_name_warning), ShadowToast.getTextOfLatestToast());

        Activity again = authOf(AppHost.follow(login(auth, camera.userName(), camera.password() + "x")));
        assertTrue(again instanceof CameraAuthDialog);
        assertSnapshotShown(AppHost.follow(login(again, camera.userName(), camera.password())));
    }

    /**
     * The credentials dialog outlives its process: the system ends the app while the dialog shows,
     * the user comes back and logs in, and the camera view, the first screen of the new process,
     * shows the picture.
     */
    @Test
    public void credentialsDialogRestoredInANewProcessShowsSnapshot() throws Exception {
        Activity auth = AppHost.restoreInNewProcess(authOf(yes(alarm(camera.snapshotUrl(null)))));
        assertSnapshotShown(AppHost.follow(login(auth, camera.userName(), camera.password())));
    }

    /** The credentials of an https camera (none answers at this one) go after its "https://". */
    @Test
    public void httpsCameraGetsCredentialsAfterItsScheme() {
        String url = "https://127.0.0.1:1/snapshot.png";
        Activity auth = login(authOf(yes(alarm(url))), camera.userName(), camera.password());
        Intent view = shadowOf(auth).getNextStartedActivity();
        assertEquals("https://" + camera.userName() + ":" + camera.password() + "@127.0.0.1:1/snapshot.png",
                view.getStringExtra(Message.PASS_URL_TO_CAMERA_SURFACE.toString()));
    }

    /** A camera that takes Basic credentials only: those of the URL show the picture. */
    @Test
    public void basicOnlyCameraShowsSnapshot() {
        Activity view = yes(alarm(camera.basicSnapshotUrl(camera.userName() + ":" + camera.password())));
        assertSnapshotShown(view);
    }

    /** An rtsp URL opens the player; the loading dialog closes once the stream is open. */
    @Test
    public void rtspOpensPlayer() {
        Activity view = yes(alarm(camera.streamUrl(camera.userName() + ":" + camera.password())));
        MediaPlayer player = view.findViewById(R.id.playerView);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rtspSurface).getVisibility());
        assertTrue(loading.isShowing());
        AppHost.idleUntil(() -> player.getState() == MediaPlayer.PlayerState.Started);
        AppHost.advance(2500);
        assertFalse(loading.isShowing());
        assertFalse(view.isFinishing());
    }

    /** A stream that refuses closes the player and brings the credentials dialog, which opens it. */
    @Test
    public void refusedStreamAsksForCredentials() {
        Activity view = yes(alarm(camera.streamUrl(null)));
        MediaPlayer player = view.findViewById(R.id.playerView);
        AppHost.idleUntil(() -> player.getState() == MediaPlayer.PlayerState.Closed);
        AppHost.advance(2500);
        Activity auth = AppHost.follow(view);
        assertTrue(auth instanceof CameraAuthDialog);
        MediaPlayer reopened = AppHost.follow(login(auth, camera.userName(), camera.password())).findViewById(R.id.playerView);
        AppHost.idleUntil(() -> reopened.getState() == MediaPlayer.PlayerState.Started);
    }

    /**
     * Starts the app with an adapter and hands it an alarm push with this camera URL while it is
     * in front; returns the main screen, which shows the alert.
     */
    private static Activity alarm(String cameraUrl) {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1", "Garage", "admin", "1234");
        Map<String, String> data = new HashMap<>();
        data.put("type", "alarm");
        data.put("hwId", "A1:B2:C3:D4:E5:F6");
        data.put("body", "Motion at the gate");
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        data.put("camera", cameraUrl);
        AppHost.deliverPush(data);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return main;
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the alert's Yes and returns the camera view it opens. */
    private static Activity yes(Activity main) {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        return AppHost.follow(main);
    }

    /** The credentials dialog that the camera view opens, closing, once the camera refused it. */
    private static Activity authOf(Activity view) {
        AppHost.idleUntil(view::isFinishing);
        return AppHost.follow(view);
    }

    /** Fills in the credentials dialog and taps OK; returns the dialog, which starts the view. */
    private static Activity login(Activity auth, String user, String password) {
        ((EditText) auth.findViewById(R.id.cameraAuthUserName)).setText(user);
        ((EditText) auth.findViewById(R.id.cameraAuthUserPwd)).setText(password);
        auth.findViewById(R.id.okBtn).performClick();
        assertTrue(auth.isFinishing());
        return auth;
    }

    private static void assertSnapshotShown(Activity view) {
        assertTrue(view instanceof IpCameraViewActivity);
        ImageView image = view.findViewById(R.id.httpImageView);
        AppHost.idleUntil(() -> image.getDrawable() != null || view.isFinishing());
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(camera.width(), bitmap.getWidth());
        assertEquals(camera.height(), bitmap.getHeight());
        assertEquals(0xFF000000 | camera.color(), bitmap.getPixel(camera.width() / 2, camera.height() / 2));
    }
}
