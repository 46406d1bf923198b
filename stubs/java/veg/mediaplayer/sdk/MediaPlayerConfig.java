// Stand-in for the VXG player SDK's MediaPlayerConfig: the real SDK is a proprietary native stream
// player, not had here.
package veg.mediaplayer.sdk;

/**
 * Settings for {@link MediaPlayer#Open}. The stand-in player uses the URL and the data receive
 * timeout; the other settings only matter to a real decoder and renderer, so they are ignored.
 */
public class MediaPlayerConfig {

    private String connectionUrl;
    private int dataReceiveTimeout = 30000;

    public MediaPlayerConfig() {
    }

    String getConnectionUrl() {
        return connectionUrl;
    }

    int getDataReceiveTimeout() {
        return dataReceiveTimeout;
    }

    public void setConnectionUrl(String url) {
        this.connectionUrl = url;
    }

    public void setConnectionNetworkProtocol(int protocol) {
    }

    public void setConnectionBufferingTime(int milliseconds) {
    }

    public void setConnectionDetectionTime(int milliseconds) {
    }

    public void setDecodingType(int type) {
    }

    public void setRendererType(int type) {
    }

    public void setSynchroEnable(int enable) {
    }

    public void setSynchroNeedDropVideoFrames(int drop) {
    }

    public void setEnableColorVideo(int enable) {
    }

    public void setEnableAspectRatio(int enable) {
    }

    public void setDataReceiveTimeout(int milliseconds) {
        this.dataReceiveTimeout = milliseconds;
    }

    public void setNumberOfCPUCores(int cores) {
    }
}
