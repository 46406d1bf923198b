/*
 * The RTSP listener answers a DESCRIBE but never streams, unlike a real camera: it sends no RTP
 * media after the SDP, so a client gets a description but no video.
 */
package tccserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for an IP camera, a device that can't be had here. Seeded from camera.json beside it,
 * it answers on free loopback ports: over HTTP, a PNG snapshot (a plain picture of the data
 * file's size and colour) at snapshotPath behind Digest authentication (RFC 2617, MD5, qop auth)
 * or Basic, and at basicSnapshotPath behind Basic only; over RTSP, a DESCRIBE of streamPath with
 * the Basic credentials gets 200 and an SDP, without them 401. Other credentials get 401.
 */
public class CameraServer {

    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^\\s,]+))");

    private final HttpServer http;
    private final ServerSocket rtsp;
    private final String userName, password, realm, snapshotPath, basicSnapshotPath, streamPath;
    private final int width, height, color;
    private final byte[] image;
    private final String nonce = new BigInteger(64, new SecureRandom()).toString(16);

    /** Starts a camera on free loopback ports with the seeded credentials and picture. */
    public static CameraServer start() throws IOException, JSONException {
        return new CameraServer();
    }

    private CameraServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(TccServer.read(CameraServer.class.getResourceAsStream("camera.json")));
        userName = seed.getString("userName");
        password = seed.getString("password");
        realm = seed.getString("realm");
        snapshotPath = seed.getString("snapshotPath");
        basicSnapshotPath = seed.getString("basicSnapshotPath");
        streamPath = seed.getString("streamPath");
        JSONObject picture = seed.getJSONObject("image");
        width = picture.getInt("width");
        height = picture.getInt("height");
        color = Integer.parseInt(picture.getString("color").substring(1), 16);
        image = png();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        rtsp = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(this::listenRtsp, "CameraServer-rtsp");
        listener.setDaemon(true);
        listener.start();
    }

    public void stop() {
        http.stop(0);
        try {
            rtsp.close();
        } catch (IOException ignored) {
        }
    }

    public String userName() {
        return userName;
    }

    public String password() {
        return password;
    }

    /** Width and height of the snapshot, in pixels. */
    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** The snapshot's colour as 0xRRGGBB. */
    public int color() {
        return color;
    }

    /** The snapshot's http URL, with "user:password@" in it unless userInfo is null. */
    public String snapshotUrl(String userInfo) {
        return url("http", userInfo, http.getAddress().getPort(), snapshotPath);
    }

    /** The http URL of the snapshot that takes Basic credentials only. */
    public String basicSnapshotUrl(String userInfo) {
        return url("http", userInfo, http.getAddress().getPort(), basicSnapshotPath);
    }

    /** The stream's rtsp URL, with "user:password@" in it unless userInfo is null. */
    public String streamUrl(String userInfo) {
        return url("rtsp", userInfo, rtsp.getLocalPort(), streamPath);
    }

    private static String url(String scheme, String userInfo, int port, String path) {
        return scheme + "://" + (userInfo == null ? "" : userInfo + "@")
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean digest = path.equals(snapshotPath);
        if (!digest && !path.equals(basicSnapshotPath)) {
            exchange.sendResponseHeaders(404, -1);
        } else if (basicMatches(authorization)
                || (digest && digestMatches(exchange.getRequestMethod(), path, authorization))) {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        } else {
            if (digest) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + realm
                        + "\", qop=\"auth\", algorithm=MD5, nonce=\"" + nonce + "\", opaque=\"" + TccServer.md5(realm) + "\"");
            }
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
            exchange.sendResponseHeaders(401, -1);
        }
        exchange.close();
    }

    private boolean basicMatches(String authorization) {
        String expected = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
        return authorization != null && authorization.equals("Basic " + expected);
    }

    /** Checks a Digest answer to this camera's challenge, per RFC 2617 with qop auth. */
    private boolean digestMatches(String method, String path, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        Matcher matcher = PARAM.matcher(authorization.substring(7));
        while (matcher.find()) {
            params.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        String ha1 = TccServer.md5(userName + ":" + realm + ":" + password);
        String ha2 = TccServer.md5(method + ":" + params.get("uri"));
        String expected = TccServer.md5(ha1 + ":" + nonce + ":" + params.get("nc") + ":" + params.get("cnonce") + ":auth:" + ha2);
        return userName.equals(params.get("username")) && realm.equals(params.get("realm"))
                && nonce.equals(params.get("nonce")) && path.equals(params.get("uri"))
                && "auth".equals(params.get("qop")) && expected.equals(params.get("response"));
    }

    private void listenRtsp() {
        while (!rtsp.isClosed()) {
            // The connection closes after one reply. RTSP lets a client send several requests,
            // such as OPTIONS, DESCRIBE, SETUP and PLAY, over one kept-open connection, so any
            // later request on it gets no answer here.
            try (Socket socket = rtsp.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String request = in.readLine();
                String authorization = null;
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    if (line.regionMatches(true, 0, "Authorization:", 0, 14)) {
                        authorization = line.substring(14).trim();
                    }
                }
                String reply;
                // Every reply carries CSeq 1 whatever CSeq the request sent, while RTSP requires
                // the reply to echo the request's CSeq. Only DESCRIBE is answered, so an OPTIONS
                // request gets 404 here even though RTSP servers must support it.
                if (request == null || !request.startsWith("DESCRIBE ") || !request.contains(streamPath + " ")) {
                    reply = "RTSP/1.0 404 Not Found\r\nCSeq: 1\r\n\r\n";
                } else if (basicMatches(authorization)) {
                    String sdp = "v=0\r\ns=" + realm + "\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
                    reply = "RTSP/1.0 200 OK\r\nCSeq: 1\r\nContent-Type: application/sdp\r\nContent-Length: "
                            + sdp.length() + "\r\n\r\n" + sdp;
                } else {
                    reply = "RTSP/1.0 401 Unauthorized\r\nCSeq: 1\r\nWWW-Authenticate: Basic realm=\"" + realm + "\"\r\n\r\n";
                }
                socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // a dropped connection, or the socket closed by stop()
            }
        }
    }

    /** The snapshot: an RGB PNG of width x height pixels, all of the seeded colour. */
    private byte[] png() throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeInt(width);
        fields.writeInt(height);
        fields.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
