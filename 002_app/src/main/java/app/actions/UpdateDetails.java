package app.actions;

import java.util.Map;

/**
 * One installable APK: a bundled component or an entry of the update list. Hashes are uppercase
 * hex; notes are keyed by language code (ru, uk, en).
 */
public final class UpdateDetails {
    public final String id;
    public final String packageName;
    public final int versionCode;
    public final String versionName;
    public final String url;
    public final String sha256;
    public final String signerSha256;
    public final long sizeBytes;
    public final Map<String, String> notes;

    public UpdateDetails(String id, String packageName, int versionCode, String versionName, String url,
                         String sha256, String signerSha256, long sizeBytes, Map<String, String> notes) {
        this.id = id;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.sha256 = sha256;
        this.signerSha256 = signerSha256;
        this.sizeBytes = sizeBytes;
        this.notes = notes;
    }

    /** The notes in the given language, English when it has none. */
    public String getDescription(String language) {
        return notes.containsKey(language) ? notes.get(language) : notes.get("en");
    }
}
