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
import hu.garvibex.adapter3g.android.services.DateFilterService;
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
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        throw new AssertionError("the app did not get there in 10 s");
    }

    /**
     * Runs what the main looper has due now, as the looper's idle() does, but fails when it never
     * runs dry (the app posting work for itself without end) instead of hanging.
     */
    private static void settle() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 100000; task++) {
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
        throw new AssertionError("the main thread never goes idle");
    }

    /** Runs the main looper for this long in real time. */
    public static void idleFor(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            settle();
            sleep(10);
        }
        settle();
    }

    /** Moves the main looper's clock on, running what falls due (the app's delayed posts). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Moves the clock on and draws the window every 16 ms, as a display does, so that animations
     * driven by drawing (the drawer sliding open or shut) run on.
     */
    public static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            advance(16);
            decor.draw(canvas);
        }
    }

    /**
     * Drags a list row to the left with a finger, the list drawing each step as a display does
     * (ItemTouchHelper moves rows while drawing), then lifts the finger.
     */
    public static void swipeLeft(androidx.recyclerview.widget.RecyclerView list, View row) {
        float x = list.getWidth() * 0.9f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
            list.draw(canvas);
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x - 600, y, 0));
        advance(500);
        list.draw(canvas);
    }

    /** Taps the view that opens a date picker, picks this date and taps OK. */
    public static void pickDate(Activity activity, int viewId, java.time.LocalDate date) {
        activity.findViewById(viewId).performClick();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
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
        newProcess();
        Activity splash = Robolectric.buildActivity(hu.garvibex.adapter3g.android.activities.SplashScreen.class).setup().get();
        advance(1000);
        return follow(splash);
    }

    /**
     * What a new process of the app starts without, though statics keep it from an earlier
     * test: a date range of the inbox and event list, and the local receivers of earlier screens
     * (in androidx's LocalBroadcastManager).
     */
    private static void newProcess() {
        DateFilterService.setFromDate(null);
        DateFilterService.setToDate(null);
        try {
            java.lang.reflect.Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
            receivers.setAccessible(true);
            receivers.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        listTask(intent.getComponent());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        grantPermissions(controller.get());
        idleFor(300);
        return (T) controller.get();
    }

    /**
     * Lists the app's task with this activity on top, as the platform lists an app's own tasks
     * (ActivityManager.getRunningTasks).
     */
    private static void listTask(android.content.ComponentName top) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /**
     * The system ends the app's process while this activity shows, and the user comes back: the
     * activity is built anew from its intent and saved state, its class's statics unset, on a
     * main thread that may not use the network, as a phone's new process starts (its sockets ask
     * the thread's policy, which throws until a screen permits it).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restoreInNewProcess(Activity activity) throws ReflectiveOperationException {
        android.os.Bundle state = new android.os.Bundle();
        controllers.get(activity).pause().stop().saveInstanceState(state);
        for (java.lang.reflect.Field field : activity.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build());
        java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                dalvik.system.BlockGuard.getThreadPolicy().onNetwork();
                return direct.select(uri);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, IOException e) {
                direct.connectFailed(uri, address, e);
            }
        });
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state);
        controllers.put(controller.get(), controller);
        idleFor(300);
        return (T) controller.get();
    }

    /** Turns the phone: the activity, which keeps no configuration change, is built anew. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        idleFor(300);
        return (T) controller.get();
    }

    /** Hands an intent to a running activity, as tapping its notification does. */
    public static void newIntent(Activity activity, Intent intent) {
        controllers.get(activity).newIntent(intent);
        idleFor(100);
    }

    /** Brings a paused activity back to the front, as when the one started over it finishes. */
    public static void resume(Activity activity) {
        controllers.get(activity).resume();
        idleFor(100);
    }

    /** Pauses a started activity, as when the user leaves the app (resume(activity) returns). */
    public static void pause(Activity activity) {
        controllers.get(activity).pause();
        idleFor(100);
    }

    /**
     * How many registrations the receivers of this screen class (its inner classes) hold in the
     * app's local broadcast manager.
     */
    @SuppressWarnings("unchecked")
    public static int registrations(Class<?> screen) {
        try {
            java.lang.reflect.Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
            field.setAccessible(true);
            int count = 0;
            for (Map.Entry<?, ? extends List<?>> entry : ((Map<?, ? extends List<?>>) field.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).entrySet()) {
                count += entry.getKey().getClass().getEnclosingClass() == screen ? entry.getValue().size() : 0;
            }
            return count;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the drawer entry with this title on the main screen, as a user does. */
    public static void drawer(Activity main, String title) {
        android.widget.ListView menu = main.findViewById(R.id.menuList);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((hu.garvibex.adapter3g.android.menu.MenuElement) menu.getItemAtPosition(i)).getTitle().equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                idleFor(300);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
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
     * Hands this text to the add screen as the scanner does when it read a code: its broadcast,
     * then the add screen resumes as the scanner closes.
     */
    public static void scan(Activity main, String scanText) {
        handBackScan(main, scanText);
        resume(main);
    }

    /**
     * As scan, but the user leaves the app (Home) as soon as the add screen is back: it pauses and
     * stops with its state saved, the main thread not running in between.
     */
    public static void scanThenLeave(Activity main, String scanText) {
        handBackScan(main, scanText);
        controllers.get(main).resume().pause().saveInstanceState(new android.os.Bundle()).stop();
    }

    private static void handBackScan(Activity main, String scanText) {
        String key = Message.PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT.toString();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(key).putExtra(key, scanText));
        settle();
        controllers.get(main).pause();
    }

    /**
     * Adds an adapter through the app's add screens, as a user does: on the add screen the
     * scanner hands back the code's text ("HWID,IP,PORT,SLOT" or a bare id), then the user fills
     * in the credentials screen and taps OK. Ends when the credentials screen is gone.
     */
    public static void addAdapter(Activity main, String scanText, String name, String user, String password) {
        scan(main, scanText);
        idleUntil(() -> main.findViewById(R.id.addDeviceOkBtn) != null);
        ((EditText) main.findViewById(R.id.addDeviceName)).setText(name);
        ((EditText) main.findViewById(R.id.addDeviceUserName)).setText(user);
        ((EditText) main.findViewById(R.id.addDevicePassword)).setText(password);
        main.findViewById(R.id.addDeviceOkBtn).performClick();
        idleUntil(() -> main.findViewById(R.id.addDeviceOkBtn) == null);
        idleFor(300);
    }

    /**
     * Adds one more adapter from the drawer's "Add new adapter", a second after the last one, as
     * a user does (the adapter id is the add time in whole seconds).
     */
    public static void addAnotherAdapter(Activity main, String scanText, String name, String user, String password) {
        drawer(main, "Add new adapter");
        advance(1000);
        addAdapter(main, scanText, name, user, password);
    }

    /** Hands each push the stand-in queued to the app's push service, as the platform would. */
    public static int deliverPushes(TccServer server) {
        List<TccServer.Push> pushes = server.takePushes();
        for (TccServer.Push push : pushes) {
            deliverPush(push.data);
        }
        return pushes.size();
    }

    /**
     * Hands one push (its data map) to the app's push service, as the platform would, on a host
     * whose notification sound plays as a phone's does.
     */
    public static void deliverPush(Map<String, String> data) {
        android.net.Uri sound = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        Robolectric.setupService(FCMNotificationService.class).onMessageReceived(new RemoteMessage(data));
        settle();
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

    /** The shown view of the activity with this text, as a user finds it to tap; null if none. */
    public static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
