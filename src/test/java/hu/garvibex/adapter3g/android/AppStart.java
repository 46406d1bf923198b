package hu.garvibex.adapter3g.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tccserver.TccServer;

/**
 * The start command (see README): runs the app in Robolectric from its launcher activity, with
 * the TCC stand-in server running and the app pointed at it, then prints what the screen shows
 * and writes it to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TccServer server = TccServer.start();
        try {
            Activity activity = AppHost.launch();
            AppHost.idleFor(1000);
            AppHost.show(activity, "start");
        } finally {
            server.stop();
        }
    }
}
