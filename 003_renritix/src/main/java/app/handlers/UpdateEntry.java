package app.handlers;

import java.util.Map;

/**
 * One checked entry of the update list (see UpdateAllowlist.parseApp): package, version, download
 * URL, payload SHA-256, signer SHA-256 (both uppercase hex), size in bytes and change notes by
 * language (ru, uk, en).
 */
public final class UpdateEntry {
    public final String id;
    public final String packageName;
    public final int versionCode;
    public final String versionName;
    public final String url;
    public final String sha256;
    public final String signerSha256;
    public final long sizeBytes;
    public final Map<String, String> changelogs;

    public UpdateEntry(String id, String packageName, int versionCode, String versionName, String url,
                       String sha256, String signerSha256, long sizeBytes, Map<String, String> changelogs) {
        this.id = id;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.sha256 = sha256;
        this.signerSha256 = signerSha256;
        this.sizeBytes = sizeBytes;
        this.changelogs = changelogs;
    }

    /** The notes in the given language, English for any other. */
    public String localizedNotes(String language) {
        return changelogs.containsKey(language) ? changelogs.get(language) : changelogs.get("en");
    }
}
