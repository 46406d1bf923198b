// Stand-in for bare-bones-digest's com.albroco.barebonesdigest.DigestAuthentication: the library
// isn't served here. This is a small RFC 2617 HTTP digest client (MD5, qop "auth").
package com.albroco.barebonesdigest;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the HTTP Digest challenge of a 401 response. {@link #fromResponse} keeps the first Digest
 * challenge of the WWW-Authenticate headers that can be answered (algorithm MD5 or none, no qop or
 * a qop list offering "auth"); {@link #getAuthorizationForRequest} then computes the Authorization
 * header for a request, counting nc up from 00000001 with a fresh cnonce each time.
 */
public class DigestAuthentication {

    /** A scheme token, or a parameter: name = "quoted value" or name = token. */
    private static final Pattern TOKEN = Pattern.compile("([\\w-]+)(?:\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^\\s,]*)))?");

    private final Map<String, String> challenge;
    private String username;
    private String password;
    private int nonceCount;

    private DigestAuthentication(Map<String, String> challenge) {
        this.challenge = challenge;
    }

    /** Reads the Digest challenges of the connection's response headers (none is not an error). */
    public static DigestAuthentication fromResponse(HttpURLConnection connection) {
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("WWW-Authenticate".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    for (Map<String, String> candidate : parseChallenges(value)) {
                        if (supported(candidate)) {
                            return new DigestAuthentication(candidate);
                        }
                    }
                }
            }
        }
        return new DigestAuthentication(null);
    }

    public DigestAuthentication username(String username) {
        this.username = username;
        return this;
    }

    public DigestAuthentication password(String password) {
        this.password = password;
        return this;
    }

    /** True when a Digest challenge this class can answer was found. */
    public boolean canRespond() {
        return challenge != null;
    }

    /**
     * The full Authorization header value for a request with this method and request URI (path and
     * query), per RFC 2617. Needs a challenge, a user name and a password.
     */
    public synchronized String getAuthorizationForRequest(String requestMethod, String digestUri) {
        if (challenge == null || username == null || password == null) {
            throw new IllegalStateException("A Digest challenge, a user name and a password are needed");
        }
        String realm = challenge.getOrDefault("realm", "");
        String nonce = challenge.get("nonce");
        boolean qopAuth = challenge.containsKey("qop");
        String nc = String.format(Locale.ROOT, "%08x", ++nonceCount);
        String cnonce = Long.toHexString(new SecureRandom().nextLong());
        String ha1 = md5(username + ":" + realm + ":" + password);
        String ha2 = md5(requestMethod + ":" + digestUri);
        String response = md5(ha1 + ":" + nonce + ":" + (qopAuth ? nc + ":" + cnonce + ":auth:" : "") + ha2);
        StringBuilder header = new StringBuilder("Digest username=").append(quote(username))
                .append(", realm=").append(quote(realm))
                .append(", nonce=").append(quote(nonce))
                .append(", uri=").append(quote(digestUri))
                .append(", response=").append(quote(response));
        if (challenge.containsKey("algorithm")) {
            header.append(", algorithm=").append(challenge.get("algorithm"));
        }
        if (qopAuth) {
            header.append(", cnonce=").append(quote(cnonce)).append(", qop=auth, nc=").append(nc);
        }
        if (challenge.containsKey("opaque")) {
            header.append(", opaque=").append(quote(challenge.get("opaque")));
        }
        return header.toString();
    }

    private static boolean supported(Map<String, String> challenge) {
        String algorithm = challenge.get("algorithm");
        String qop = challenge.get("qop");
        return "Digest".equalsIgnoreCase(challenge.get(" scheme")) && challenge.containsKey("nonce")
                && (algorithm == null || algorithm.equalsIgnoreCase("MD5"))
                && (qop == null || Arrays.asList(qop.trim().toLowerCase(Locale.ROOT).split("\\s*,\\s*")).contains("auth"));
    }

    /**
     * Splits a header value into challenges: each is its parameters by lower-case name, plus the
     * scheme under the key " scheme". A token without "=" starts a new challenge.
     */
    private static List<Map<String, String>> parseChallenges(String header) {
        List<Map<String, String>> challenges = new ArrayList<>();
        Map<String, String> current = null;
        Matcher matcher = TOKEN.matcher(header);
        while (matcher.find()) {
            if (matcher.group(2) == null && matcher.group(3) == null) {
                current = new HashMap<>();
                current.put(" scheme", matcher.group(1));
                challenges.add(current);
            } else if (current != null) {
                String value = matcher.group(2) != null ? matcher.group(2).replaceAll("\\\\(.)", "$1") : matcher.group(3);
                current.put(matcher.group(1).toLowerCase(Locale.ROOT), value);
            }
        }
        return challenges;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.ROOT, "%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
