/*
 * Shows a live view of an IP camera whose address comes in the launching intent. An http address
 * is fetched once on a worker thread, with digest or basic authorization when the camera answers
 * 401, and the decoded picture goes into an image view. An rtsp address is handed to the media
 * player view. A delayed handler check then polls the player state and stream position, and either
 * dismisses the loading dialog or leaves for the credentials screen. The static url set in
 * onCreate is the value later read by the credential parser and the player configuration.
 */
package hu.garvibex.adapter3g.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.albroco.barebonesdigest.DigestAuthentication;
import com.google.android.gms.common.util.IOUtils;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.dialogs.CameraAuthDialog;
import hu.garvibex.adapter3g.android.dialogs.CameraLoadingDialog;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;

import java.net.HttpURLConnection;
import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class IpCameraViewActivity extends AppCompatActivity implements MediaPlayer.MediaPlayerCallback {

    /**
     * Static, so it holds the last address opened by any instance; onCreate sets it before
     * initStream, and hasUnameAndPwd and startRtspStreaming read this field rather than a
     * parameter.
     */
    public static String url = "";
    private MediaPlayer _mediaPlayer;
    private RelativeLayout rtspSurface;
    /**
     * First child of the content frame, used to look up the image view and the player view.
     */
    private static ViewGroup viewGroup;
    /**
     * Filled by hasUnameAndPwd from the url's user-info part; both stay empty when no pair is
     * found, and the basic-auth header is then built from just a colon.
     */
    private String username = "";
    private String password = "";
    private String TAG = "http_";
    public static final String EXTRA_BOOLEAN_SELECT_ITEM_TO_PLAY = "extra-boolean-select-item-to-play";
    ImageView imageView = null;
    private RelativeLayout frameLayout;
    private Dialog loadingDialog = null;
    /**
     * Main-thread handler and the one pending player-state check; keeping the runnable lets a new
     * check or onDestroy remove the old one first.
     */
    Handler handler = new Handler();
    Runnable runnable = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration config = getResources().getConfiguration();

        // The title feature has to be requested before setContentView, so the landscape
        // full-screen setup comes first.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        RealmDatabaseOperations.getInstance().isConfigurationRealm();
        setContentView(R.layout.activity_ipcamera_layout);
        loadingDialog = CameraLoadingDialog.loadingDialog(this);
        viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        frameLayout = (RelativeLayout) findViewById(R.id.rtspFrameLayout);
        imageView = viewGroup.findViewById(R.id.httpImageView);


        // Without the flag nothing is played: MainActivity is started on top, and this activity
        // itself is not finished here.
        if (getIntent().getBooleanExtra(EXTRA_BOOLEAN_SELECT_ITEM_TO_PLAY, false) == false) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            url = getIntent().getStringExtra(Message.PASS_URL_TO_CAMERA_SURFACE.toString());
            initStream(url);
        }

        // Portrait gives the video frame a fixed 250 dp height, centered; on a 480 dpi screen that
        // is 250 × 480 / 160 = 750 pixels.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(rlp);
        } else {
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(convertDpToPixel(250, getApplicationContext())), Gravity.CENTER);
            frameLayout.setLayoutParams(rlp);
        }
    }


    /**
     * Chooses the display path by scheme prefix. An empty url, or one starting with neither http
     * nor rtsp, starts nothing. Since https also starts with http, it takes the image path.
     */
    private void initStream(String url) {
        if (url.length() > 0) {
            rtspSurface = (RelativeLayout) findViewById(R.id.rtspSurface);

            if (url.startsWith("http")) {
                imageView.setVisibility(View.VISIBLE);
                rtspSurface.setVisibility(View.GONE);
                // credentials embedded in the url are not logged
                Log.i(TAG, "url = " + url.replaceFirst("//[^/@]*@", "//") + ".");
                // The camera is read off the main thread, where the platform allows no network use
                new Thread(() -> buildConnection(url)).start();

            }
            if (url.startsWith("rtsp")) {
                imageView.setVisibility(View.GONE);
                rtspSurface.setVisibility(View.VISIBLE);
                startRtspStreaming();
            }
        }
    }


    /**
     * Runs on a worker thread and fetches one picture. The first request only probes the status
     * code, and each later read opens a new connection. On 401 it uses digest auth when the
     * challenge allows it, else basic auth with the url credentials; on 200 it reads the body
     * directly; any other status does nothing. Any exception, like a refused basic login, ends in
     * the credentials screen.
     */
    private void buildConnection(final String url) {

        try {
            java.net.URL connectionUrl = new java.net.URL(url);

            HttpURLConnection urlConnection = (HttpURLConnection) connectionUrl.openConnection();
            Log.e("status code: ", "" + urlConnection.getResponseCode());

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                DigestAuthentication auth = DigestAuthentication.fromResponse(urlConnection);
                // Called for its side effect as well: it fills username and password, which the
                // basic-auth branch below uses even when this returns false.
                if (hasUnameAndPwd()) {
                    auth.username(username).password(password);
                }
                byte[] picture = null;
                String digest;

                // Check if the response header contained the required info to generate a digest authentication reply
                if (auth.canRespond()) {
                    // Build the authorization header for the request ourselves
                    HttpURLConnection digestConnection = (HttpURLConnection) connectionUrl.openConnection();
                    // The digest is computed for the url's path only, so a query string is not
                    // part of it.
                    digest = auth.getAuthorizationForRequest("GET", digestConnection.getURL().getPath());
                    digestConnection.setRequestProperty("Authorization", digest);

                    picture = IOUtils.toByteArray(digestConnection.getInputStream());

                } else {

                    //basic auth
                    String basicAuth = username + ":" + password;
                    String encoding = Base64.encodeToString(basicAuth.getBytes("UTF-8"), Base64.NO_WRAP);

                    HttpURLConnection urlBasicConnection = (HttpURLConnection) connectionUrl.openConnection();
                    urlBasicConnection.setRequestProperty("Authorization", "Basic " + encoding);

                    // A second 401 means the credentials were refused; the dialog is opened on the
                    // UI thread and no image is set.
                    if (urlBasicConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        runOnUiThread(() -> openAuthDialog(url));
                        return;
                    } else {

                        picture = IOUtils.toByteArray(urlBasicConnection.getInputStream());
                    }

                }

                setImageFromHTTP(picture);

            } else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                HttpURLConnection digestConnection = (HttpURLConnection) connectionUrl.openConnection();
                byte[] picture = IOUtils.toByteArray(digestConnection.getInputStream());
                setImageFromHTTP(picture);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Network and read errors are handled like a refused login and also lead to the
            // credentials screen.
            runOnUiThread(() -> openAuthDialog(url));
            Log.i(TAG, "error: " + e.getMessage());
        }

    }

    /**
     * Finishes this activity and starts the credentials screen; the isFinishing guard stops a
     * second call, from the error path or the player check, from starting it twice.
     */
    void openAuthDialog(String url) {
        if (!isFinishing()) {
            finish();
            CameraAuthDialog.newInstance(url);
            Intent intent = new Intent(getApplicationContext(), CameraAuthDialog.class);
            startActivityForResult(intent, 111);
        }
    }

    private boolean hasUnameAndPwd() {
        this.username = "";
        this.password = "";

        if (url.length() > 0) {
            if (url.contains("@")) {
                int startIndexOfSlash = (url.indexOf("://")) + 3;
                int EndIndexOfAt = url.indexOf("@");

                if (EndIndexOfAt > startIndexOfSlash) {
                    String auth = url.substring(startIndexOfSlash, EndIndexOfAt);

                    String[] split = auth.split(":");
                    if (split.length == 2) {
                        this.username = split[0];
                        this.password = split[1];
                    }
                }
            }
        }
        if (this.username == "" || this.password == "")
            return false;
        else
            return true;
    }

    /**
     * Decodes on the calling worker thread and only posts the view update to the UI thread; bytes
     * that are not an image decode to null.
     */
    private void setImageFromHTTP(final byte[] res) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(res, 0, res.length);
        runOnUiThread(() -> imageView.setImageBitmap(bitmap));
    }


    /**
     * The player surface is placed on top and made transparent, then opened with this activity as
     * callback; the loading dialog stays up until a state check decides.
     */
    private void startRtspStreaming() {
        Context context = getApplicationContext();

        try {
            _mediaPlayer = (MediaPlayer) viewGroup.findViewById(R.id.playerView);
            _mediaPlayer.getSurfaceView().setZOrderOnTop(true);
            SurfaceHolder sfhTrackHolder = _mediaPlayer.getSurfaceView().getHolder();

            sfhTrackHolder.setFormat(PixelFormat.TRANSPARENT);
            MediaPlayerConfig config = new MediaPlayerConfig();
            config.setConnectionUrl(url);
            config.setConnectionNetworkProtocol(-1);
            config.setConnectionBufferingTime(300);
            config.setConnectionDetectionTime(1000);
            config.setDecodingType(1);
            config.setRendererType(1);
            config.setSynchroEnable(1);
            config.setSynchroNeedDropVideoFrames(1);
            config.setEnableColorVideo(1);
            config.setEnableAspectRatio(1);
            config.setDataReceiveTimeout(30000);
            config.setNumberOfCPUCores(0);

            _mediaPlayer.Open(config, this);
            loadingDialog.show();
            waitMediaPlayerClosedState(true);

        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules one state check, after 2500 ms the first time and 3000 ms when re-scheduled,
     * comparing the stream position taken now with the one at check time. Opened or Started
     * dismisses the dialog. With an unchanged position, Closed dismisses it and leaves for the
     * credentials screen, while Opening schedules another check. A changed position in any other
     * state schedules nothing more.
     */
    private void waitMediaPlayerClosedState(Boolean start) {
        Log.i("mediaplayer", start.toString());
        // Removing the old runnable first keeps at most one check pending.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        long OldStreamPos = _mediaPlayer.getStreamPosition();
        runnable = () -> {
            try {
                Log.i("mediaplayer", _mediaPlayer.getState().toString());

                if (_mediaPlayer.getState() == MediaPlayer.PlayerState.Opened || _mediaPlayer.getState() == MediaPlayer.PlayerState.Started) {
                    loadingDialog.dismiss();
                } else {
                    long NewStreamPos = _mediaPlayer.getStreamPosition();

                    if (NewStreamPos == OldStreamPos) {

                        if (_mediaPlayer.getState() == MediaPlayer.PlayerState.Closed) {
                            loadingDialog.dismiss();

                            if (!isFinishing()) {
                                finish();
                                CameraAuthDialog.newInstance(url);
                                Intent intent = new Intent(getApplicationContext(), CameraAuthDialog.class);
                                startActivityForResult(intent, 111);
                            }

                        } else if (_mediaPlayer.getState() == MediaPlayer.PlayerState.Opening) {
                            waitMediaPlayerClosedState(false);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during the check closes the view and shows the timeout message.
                finish();
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.result_timeout), Toast.LENGTH_LONG).show();
            }
        };
        handler.postDelayed(runnable, start ? 2500 : 3000);
    }

    /**
     * The player's data and status callbacks are not used; both return 0.
     */
    @Override
    public int OnReceiveData(ByteBuffer byteBuffer, int i, long l) {
        return 0;
    }

    @Override
    public int Status(int i) {
        return 0;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline.
     */
    public float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * Applies the saved language to the base context when one is stored; null or empty keeps the
     * system locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        String lang = Settings.getLanguage(newBase);
        if (lang != null && !lang.equals("")) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    /**
     * Each lifecycle callback below is forwarded to the player only when the rtsp path has looked
     * it up.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (_mediaPlayer != null)
            _mediaPlayer.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (_mediaPlayer != null)
            _mediaPlayer.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (_mediaPlayer != null)
            _mediaPlayer.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (_mediaPlayer != null)
            _mediaPlayer.Close();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (_mediaPlayer != null)
            _mediaPlayer.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (_mediaPlayer != null)
            _mediaPlayer.onLowMemory();
    }


    @Override
    public void onDestroy() {
        // The pending state check is removed so it cannot finish this activity or start screens
        // after destruction.
        super.onDestroy();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (_mediaPlayer != null)
            _mediaPlayer.onDestroy();
    }


}
