/*
 * Builds and checks the in-app update list. parseApp turns one JSON entry into an UpdateEntry,
 * throwing SecurityException unless the id, package, signer digest, version, size, download URL,
 * payload digest and all three changelogs pass fixed checks. The constructor indexes the resulting
 * entries by id, and getApp looks one up, treating a missing id as an error as well.
 */
package app.install;

import app.handlers.UpdateEntry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * appsById holds the id-to-app map of the checked update list.
 */
public final class UpdateAllowlist {

    public final Object appsById;

    /**
     * A later entry with a repeated id replaces the earlier one, while the map keeps the first
     * one's position. The result is wrapped read-only, so lookups see the list exactly as built.
     */
    public UpdateAllowlist(ArrayList list) {
        Map linkedHashMap = new LinkedHashMap();
        for (UpdateEntry allowedApp : (ArrayList<UpdateEntry>) list) {
            linkedHashMap.put(allowedApp.id, allowedApp);
        }
        appsById = Collections.unmodifiableMap(linkedHashMap);
    }

    public static UpdateEntry parseApp(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String packageName = json.getString("packageName");
        String expectedPackage;
        String expectedSigner;
        // Only two ids are accepted, and each is tied to exactly one package name and one signer
        // digest. Any other id fails before the rest of the JSON is read.
        if ("modifier".equals(id)) {
            expectedPackage = "info.syvolix.steshmodifier";
            expectedSigner = "A4B666B45CF1A747297B0E9F9D51772F040FD0B7180FABCE60CACF9115875C8E";
        } else {
            if (!"stesh".equals(id)) {
                throw new SecurityException("Unknown app id");
            }
            expectedPackage = "ua.quamedex.app";
            expectedSigner = "2D6D8ACD6F3752A0C28EA3465517E93157E74BF69CB248A63B406E6A28590862";
        }
        String signer = json.getString("signerSha256");
        String signerSha256 = signer == null
                ? ""
                : signer.replace(":", "").trim().toUpperCase(Locale.ROOT);
        if (!expectedPackage.equals(packageName) || !expectedSigner.equals(signerSha256)) {
            throw new SecurityException("Package or signer is not allowlisted");
        }
        int versionCode = json.getInt("versionCode");
        String versionName = json.getString("versionName").trim();
        long size = json.getLong("size");
        String url = json.getString("url").trim();
        String sha256 = json.getString("sha256");
        String payloadSha256 = sha256 == null
                ? ""
                : sha256.replace(":", "").trim().toUpperCase(Locale.ROOT);
        if (versionCode <= 0 || versionName.isEmpty()) {
            throw new SecurityException("Invalid version");
        }
        // Size must be positive and at most the sum of the two constants. Zero, negative or larger
        // sizes are rejected.
        if (size <= 0 || size > 157286400 + 10485760) {
            throw new SecurityException("Invalid payload size");
        }
        try {
            URI uri = URI.create(url);
            // The URL must use https, name the single fixed host (compared case-insensitively),
            // carry no user-info part and have a path under the fixed downloads prefix.
            if (!"https".equalsIgnoreCase(uri.getScheme())
                    || !"updates.example".equalsIgnoreCase(uri.getHost())
                    || uri.getRawUserInfo() != null
                    || uri.getPath() == null
                    || !uri.getPath().startsWith("/rt-g2/downloads/")) {
                throw new SecurityException("Untrusted update URL");
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new SecurityException("Invalid update URL");
        }
        // After normalizing, the payload digest must be exactly 64 uppercase hex characters, the
        // length of a SHA-256 hex string.
        if (!payloadSha256.matches("[0-9A-F]{64}")) {
            throw new SecurityException("Invalid SHA-256");
        }
        JSONObject changelog = json.getJSONObject("changelog");
        LinkedHashMap changelogs = new LinkedHashMap();
        String[] languages = {"ru", "uk", "en"};
        // Each of the three languages needs non-blank text after trimming, and the map keeps them
        // in ru, uk, en order.
        for (int index = 0; index < 3; index++) {
            String language = languages[index];
            String text = changelog.optString(language, "").trim();
            if (text.isEmpty()) {
                throw new SecurityException("Missing changelog ".concat(language));
            }
            changelogs.put(language, text);
        }
        return new UpdateEntry(
                id,
                packageName,
                versionCode,
                versionName,
                url,
                payloadSha256,
                signerSha256,
                size,
                changelogs
        );
    }

    public UpdateEntry getApp(String id) {
        UpdateEntry app = ((Map<String, UpdateEntry>) appsById).get(id);
        // A missing id throws instead of returning null, so callers never receive a null entry.
        if (app == null) {
            throw new SecurityException("Missing allowlisted app: ".concat(id));
        }
        return app;
    }
}
