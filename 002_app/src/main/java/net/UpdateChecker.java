/*
 * Parses a JSON array of update entries into UpdateDetails keyed by id, validating each against
 * the list's own URI, so a single bad entry throws and no checker is built. parseEntry checks the
 * id against three known ones, then package and signer, version, size, URL origin and path, hash
 * format and the three changelog languages, throwing SecurityException at the first failure.
 * getEntry turns an absent id into a SecurityException as well.
 */
package net;

import app.actions.DeviceUtils;
import app.actions.UpdateDetails;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checked update list: each entry is pinned by id to one package and signer, served from the
 * list's own host under /rt-g2/downloads/, at most 160 MiB, with a 64-hex SHA-256 and ru/uk/en notes.
 */
public final class UpdateChecker {
    /**
     * LinkedHashMap keeps list order; a repeated id replaces the earlier details but keeps its
     * position.
     */
    public final Map<String, UpdateDetails> entries = new LinkedHashMap<>();

    public UpdateChecker(JSONArray list, String listAddress) throws JSONException {
        URI listUri = URI.create(listAddress);
        for (int i = 0; i < list.length(); i++) {
            UpdateDetails details = parseEntry(list.getJSONObject(i), listUri);
            entries.put(details.id, details);
        }
    }

    /** Validates one entry and throws SecurityException on any mismatch. */
    public static UpdateDetails parseEntry(JSONObject json, URI listUri) throws JSONException {
        String id = json.getString("id");
        String packageName = json.getString("packageName");
        String expectedPackage;
        // Every id uses this signer unless its branch below sets another.
        String expectedSigner = DeviceUtils.PRODUCTION_SIGNER;
        if ("modifier".equals(id)) {
            expectedPackage = "info.syvolix.g2modifier";
        } else if ("vision".equals(id)) {
            expectedPackage = "info.syvolix.g2svision";
        } else if ("stesh".equals(id)) {
            expectedPackage = "ua.quamedex.app";
            expectedSigner = "2D6D8ACD6F3752A0C28EA3465517E93157E74BF69CB248A63B406E6A28590862";
        } else {
            throw new SecurityException("Unknown app id");
        }
        // Colons, spaces and case are normalized, so "ab:cd" compares as "ABCD".
        String signerSha256 = json.getString("signerSha256").replace(":", "").trim().toUpperCase(Locale.ROOT);
        if (!expectedPackage.equals(packageName) || !expectedSigner.equals(signerSha256)) {
            throw new SecurityException("Package or signer is not allowlisted");
        }
        // getInt, getString and getLong throw JSONException when a field is missing or of the
        // wrong type.
        int versionCode = json.getInt("versionCode");
        String versionName = json.getString("versionName").trim();
        long size = json.getLong("size");
        String url = json.getString("url").trim();
        String sha256 = json.getString("sha256").replace(":", "").trim().toUpperCase(Locale.ROOT);
        if (versionCode <= 0 || versionName.isEmpty()) throw new SecurityException("Invalid version");
        // 167772160 is 160*1024*1024, so exactly 160 MiB passes and one byte more fails.
        if (size <= 0 || size > 167772160) throw new SecurityException("Invalid payload size");
        URI uri;
        try {
            uri = URI.create(url);
        } catch (Exception e) {
            // The IllegalArgumentException from URI.create is turned into a SecurityException, so
            // callers see one exception type for rejected URLs.
            throw new SecurityException("Invalid update URL");
        }
        // Same scheme, host and port as the list, no user info, under the downloads prefix.
        if (!listUri.getScheme().equalsIgnoreCase(String.valueOf(uri.getScheme()))
                || !listUri.getHost().equalsIgnoreCase(String.valueOf(uri.getHost()))
                || listUri.getPort() != uri.getPort() || uri.getRawUserInfo() != null
                || uri.getPath() == null || !uri.getPath().startsWith("/rt-g2/downloads/")) {
            throw new SecurityException("Untrusted update URL");
        }
        // Checked after normalization, so colon-separated or lowercase input passes when it has 64
        // hex digits.
        if (!sha256.matches("[0-9A-F]{64}")) throw new SecurityException("Invalid SHA-256");
        JSONObject changelog = json.getJSONObject("changelog");
        Map<String, String> notes = new LinkedHashMap<>();
        for (String language : new String[] {"ru", "uk", "en"}) {
            // A missing language becomes an empty string and is rejected by the next line.
            String text = changelog.optString(language, "").trim();
            if (text.isEmpty()) throw new SecurityException("Missing changelog " + language);
            notes.put(language, text);
        }
        return new UpdateDetails(id, packageName, versionCode, versionName, url, sha256, signerSha256, size, notes);
    }

    public UpdateDetails getEntry(String id) {
        UpdateDetails details = entries.get(id);
        if (details == null) throw new SecurityException("Missing allowlisted app: " + id);
        return details;
    }
}
