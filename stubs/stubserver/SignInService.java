/*
 * Runs the sign-in flow in memory: answer turns a GET on authorize into a form that re-posts every
 * query parameter, a POST on authorize into a one-time code kept in codes, and a POST on token
 * into a code or refresh-token exchange that fills accessTokens, which userOf reads; both methods
 * are synchronized over these shared maps.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The organiser's sign-in service, an OpenID Connect server (part of the stand-in server, see {@link StubServer}),
 * under "oauth2/{server}/v1/": the authorize page (the users of data.json sign in with their e-mail and password;
 * the answer is a redirect with a one-time code) and the token endpoint (authorization_code with its PKCE verifier,
 * refresh_token, each refresh token used once), answering signed JWT access and id tokens. The issuer is the base
 * URL the client reached; audience and client id are data.json's "sign_in".
 */
final class SignInService {
    private static final long EXPIRES_IN = 3600;

    private final JsonObject config;
    private final Map<Long, JsonObject> users;
    private final byte[] key = new byte[32];
    private final Map<String, String[]> codes = new HashMap<>();
    /** Refresh token to {user id, client id, scope}. */
    private final Map<String, String[]> refreshTokens = new HashMap<>();
    /** Access token to user id. */
    private final Map<String, String> accessTokens = new HashMap<>();

    SignInService(JsonObject data, Map<Long, JsonObject> users) {
        this.config = data.getAsJsonObject("sign_in");
        this.users = users;
        new SecureRandom().nextBytes(key);
    }

    /** The user id of an access token this service issued, else null. */
    synchronized String userOf(String accessToken) {
        // The lookup ignores the exp claim, so an issued access token stays accepted for the whole
        // life of the server rather than expiring after EXPIRES_IN seconds.
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    synchronized Response answer(Request r, String server, String endpoint) {
        boolean knownClient = config.get("client_id").getAsString().equals(r.param("client_id"));
        if (endpoint.equals("authorize") && "GET".equals(r.method)) {
            if (!knownClient || r.param("redirect_uri") == null) {
                return html(400, "<p>Unknown client</p>");
            }
            StringBuilder form = new StringBuilder("<form method=\"post\">");
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
            }
            return html(200, form.append("<input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<button>Sign in</button></form>").toString());
        }
        if (endpoint.equals("authorize") && "POST".equals(r.method)) {
            JsonObject user = null;
            for (JsonObject u : users.values()) {
                if (u.get("email").getAsString().equalsIgnoreCase(r.param("username"))
                        && u.get("password").getAsString().equals(r.param("password"))) {
                    user = u;
                }
            }
            if (!knownClient || user == null) {
                return html(401, "<p>Sign-in failed</p>");
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[]{user.get("id").getAsString(), r.param("redirect_uri"), r.param("code_challenge"),
                    r.param("scope")});
            String redirect = r.param("redirect_uri") + (r.param("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
                    + (r.param("state") != null ? "&state=" + URLEncoder.encode(r.param("state"), StandardCharsets.UTF_8) : "");
            return new Response(302, "text/plain", new byte[0]).header("Location", redirect);
        }
        if (!endpoint.equals("token") || !"POST".equals(r.method)) {
            return error(404, "not_found", "no such endpoint");
        }
        if (!knownClient) {
            return error(401, "invalid_client", "unknown client");
        }
        String[] grant;
        if ("authorization_code".equals(r.param("grant_type"))) {
            // Codes stay in the map until they are redeemed, with no time limit, whereas OAuth
            // authorization codes are short-lived; because the code is removed before the checks,
            // a failed attempt still uses it up.
            grant = codes.remove(r.param("code"));
            // Only the S256 transform is compared and code_challenge_method is never read, while
            // PKCE also defines plain; a code stored without a code_challenge fails here for any
            // verifier.
            if (grant == null || !grant[1].equals(r.param("redirect_uri")) || r.param("code_verifier") == null
                    || !challenge(r.param("code_verifier")).equals(grant[2])) {
                return error(400, "invalid_grant", "The authorization code is invalid or has expired.");
            }
        } else if ("refresh_token".equals(r.param("grant_type"))) {
            grant = refreshTokens.remove(r.param("refresh_token"));
            if (grant == null) {
                return error(400, "invalid_grant", "The refresh token is invalid or expired.");
            }
        } else {
            return error(400, "unsupported_grant_type", "grant_type " + r.param("grant_type"));
        }
        String user = grant[0];
        String issuer = r.baseUrl() + "oauth2/" + server;
        long now = System.currentTimeMillis() / 1000;
        JsonObject access = claims(issuer, now, user);
        access.addProperty("aud", config.get("audience").getAsString());
        access.addProperty("cid", r.param("client_id"));
        access.addProperty("uid", user);
        access.addProperty("scp", grant[3]);
        JsonObject id = claims(issuer, now, user);
        id.addProperty("aud", r.param("client_id"));
        id.add("email", users.get(Long.parseLong(user)).get("email"));
        String accessToken = jwt(access);
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, user);
        refreshTokens.put(refreshToken, grant);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", EXPIRES_IN);
        o.addProperty("access_token", accessToken);
        o.addProperty("scope", grant[3]);
        o.addProperty("refresh_token", refreshToken);
        o.addProperty("id_token", jwt(id));
        return Response.json(o);
    }

    private static JsonObject claims(String issuer, long now, String user) {
        JsonObject c = new JsonObject();
        c.addProperty("jti", UUID.randomUUID().toString());
        c.addProperty("iss", issuer);
        c.addProperty("sub", user);
        c.addProperty("iat", now);
        c.addProperty("exp", now + EXPIRES_IN);
        return c;
    }

    /** PKCE S256: the base64url SHA-256 of the verifier. */
    private static String challenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JWT signed with HS256 by this service's key. */
    private String jwt(JsonElement claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response html(int status, String body) {
        return new Response(status, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Response error(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return Response.json(status, o);
    }
}
