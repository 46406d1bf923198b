// Stand-in for the VXG player SDK's MediaPlayer: the real SDK is a proprietary native stream
// player (decoder and renderer), not had here. This view asks the stream's server for the stream
// and goes through the player states, but draws no video.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A player view, inflatable from a layout, holding the SurfaceView that video would be drawn on.
 * {@link #Open} returns at once in state Opening; a background thread then sends DESCRIBE for the
 * URL to its RTSP server (port 554 unless given), with the URL's user and password as Basic
 * credentials. A 200 answer takes the player to Started, after which the stream position counts the
 * milliseconds played; no answer within the data receive timeout, an error or a refusal (such as
 * 401) takes it to Closed. {@link #Close} also ends in Closed.
 */
public class MediaPlayer extends FrameLayout {

    public enum PlayerState {
        Opening, Opened, Started, Closing, Closed
    }

    /** Receives the player's status codes and raw data; this player calls neither. */
    public interface MediaPlayerCallback {
        int Status(int arg);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    private final SurfaceView surfaceView;
    private volatile PlayerState state = PlayerState.Closed;
    private volatile long position;
    private volatile long startedAt;
    private int session;

    public MediaPlayer(Context context) {
        this(context, null);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /** Starts opening the stream of the config's URL and returns at once. */
    public synchronized void Open(MediaPlayerConfig config, MediaPlayerCallback callback) {
        Close();
        final String url = config.getConnectionUrl();
        final int timeout = config.getDataReceiveTimeout() > 0 ? config.getDataReceiveTimeout() : 30000;
        final int current = ++session;
        position = 0;
        state = PlayerState.Opening;
        Thread opener = new Thread(() -> {
            boolean found = describe(url, timeout);
            synchronized (MediaPlayer.this) {
                if (session == current) {
                    startedAt = SystemClock.elapsedRealtime();
                    state = found ? PlayerState.Started : PlayerState.Closed;
                }
            }
        }, "MediaPlayer-open");
        opener.setDaemon(true);
        opener.start();
    }

    /** Sends DESCRIBE for the URL and tells whether the server answered 200. */
    private static boolean describe(String url, int timeout) {
        try (Socket socket = new Socket()) {
            URI uri = new URI(url.trim());
            if (!"rtsp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
                return false;
            }
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), timeout);
            socket.setSoTimeout(timeout);
            String address = new URI("rtsp", null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), null).toASCIIString();
            String request = "DESCRIBE " + address + " RTSP/1.0\r\nCSeq: 1\r\nAccept: application/sdp\r\n";
            if (uri.getUserInfo() != null) {
                request += "Authorization: Basic " + Base64.encodeToString(uri.getUserInfo().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\r\n";
            }
            socket.getOutputStream().write((request + "\r\n").getBytes(StandardCharsets.UTF_8));
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return status != null && status.matches("RTSP/\\S+ 200( .*)?");
        } catch (Exception e) {
            return false;
        }
    }

    /** Milliseconds of the stream played so far. */
    public long getStreamPosition() {
        return state == PlayerState.Started ? position + SystemClock.elapsedRealtime() - startedAt : position;
    }

    public PlayerState getState() {
        return state;
    }

    /** Nothing is rendered, so the lifecycle calls have nothing to start, stop, pause or free. */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    /** Stops the stream; a pending open is dropped and the state ends in Closed. */
    public synchronized void Close() {
        position = getStreamPosition();
        session++;
        state = PlayerState.Closed;
    }

    public void onDestroy() {
        Close();
    }
}
