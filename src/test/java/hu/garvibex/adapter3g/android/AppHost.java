package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.push.FCMNotificationService;
import tccserver.TccServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's part as the app's host, shared by the start command and the tests: it starts the
 * activities the app starts, answers permission requests as a user would, hands the TCC stand-in's
 * pushes to the app's push service, and tells what the screen shows.
 */
public final class AppHost {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppHost() {
    }

    /**
     * Runs the main looper, letting the app's own threads and the stand-in server work in real
     * time, until the condition holds; fails after 10 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        throw new AssertionError("the app did not get there in 10 s");
    }

    /** Runs the main looper for this long in real time. */
    public static void idleFor(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due (the app's delayed posts). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the app from its launcher activity, as a user's tap on its icon does: the splash
     * screen, then after its second the activity it routes to, with its permission requests
     * granted.
     */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(hu.garvibex.adapter3g.android.activities.SplashScreen.class).setup().get();
        advance(1000);
        return follow(splash);
    }

    /**
     * Starts the activity that this one started last, with its permission requests granted; the
     * first one, unless it finished, is paused behind it (resume it with resume(from)).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!from.isFinishing() && controllers.containsKey(from)) {
            controllers.get(from).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        grantPermissions(controller.get());
        idleFor(300);
        return (T) controller.get();
    }

    /** Brings a paused activity back to the front, as when the one started over it finishes. */
    public static void resume(Activity activity) {
        controllers.get(activity).resume();
        idleFor(100);
    }

    /** Grants what the activity asked for, as a user's "Allow" does. */
    public static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Adds an adapter through the app's add screens, as a user does: on the add screen the
     * scanner hands back the code's text ("HWID,IP,PORT,SLOT" or a bare id), then the user fills
     * in the credentials screen and taps OK. Ends when the credentials screen is gone.
     */
    public static void addAdapter(Activity main, String scanText, String name, String user, String password) {
        String key = Message.PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT.toString();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(key).putExtra(key, scanText));
        shadowOf(Looper.getMainLooper()).idle();
        controllers.get(main).pause();
        resume(main);
        idleUntil(() -> main.findViewById(R.id.addDeviceOkBtn) != null);
        ((EditText) main.findViewById(R.id.addDeviceName)).setText(name);
        ((EditText) main.findViewById(R.id.addDeviceUserName)).setText(user);
        ((EditText) main.findViewById(R.id.addDevicePassword)).setText(password);
        main.findViewById(R.id.addDeviceOkBtn).performClick();
        idleUntil(() -> main.findViewById(R.id.addDeviceOkBtn) == null);
        idleFor(300);
    }

    /** Hands each push the stand-in queued to the app's push service, as the platform would. */
    public static int deliverPushes(TccServer server) {
        List<TccServer.Push> pushes = server.takePushes();
        FCMNotificationService service = Robolectric.setupService(FCMNotificationService.class);
        for (TccServer.Push push : pushes) {
            service.onMessageReceived(new RemoteMessage(push.data));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pushes.size();
    }

    /** The texts the user sees: the activity's shown views, an open dialog, the last toast. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getLatestToast() != null) {
            texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the visible texts and writes the screen (and an open dialog) to target/screens. */
    public static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : visibleTexts(activity)) {
            System.out.println("   " + text);
        }
        File folder = new File("target/screens");
        folder.mkdirs();
        writePng(activity.getWindow().getDecorView(), new File(folder, name + ".png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            writePng(dialog.getWindow().getDecorView(), new File(folder, name + "-dialog.png"));
        }
    }

    private static void writePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
