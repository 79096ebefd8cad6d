// Stand-in for the app's backend API (part of apistub.ApiServer): the HS256 JSON Web Tokens that
// POST /api/login_check hands out and the protected endpoints check.
package apistub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Jwt {

    private static final Base64.Encoder ENC = Base64.getUrlEncoder().withoutPadding();
    private static final String HEADER = ENC.encodeToString(
            "{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private final byte[] secret;
    private final long lifetime;

    Jwt(String secret, long lifetimeSeconds) {
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        this.lifetime = lifetimeSeconds;
    }

    /** A token whose payload is {userId, username, iat, exp}. */
    String issue(int userId, String username) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("userId", userId);
        payload.addProperty("username", username);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + lifetime);
        String body = HEADER + "." + ENC.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + ENC.encodeToString(sign(body));
    }

    /** The payload of a valid token; else throws with the message the API answers in its 401. */
    JsonObject verify(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid JWT Token");
        }
        JsonObject payload;
        try {
            byte[] given = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(given, sign(parts[0] + "." + parts[1]))) {
                throw new IllegalArgumentException("Invalid JWT Token");
            }
            payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid JWT Token");
        }
        if (!payload.has("exp") || payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
            throw new IllegalArgumentException("Expired JWT Token");
        }
        return payload;
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256", "SunJCE");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
