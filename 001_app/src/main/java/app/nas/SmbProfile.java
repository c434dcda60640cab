package app.nas;

import org.json.JSONObject;

public final class SmbProfile {
    public final String name, host, share, version, domain, user, password;
    public final boolean anonymous;

    public SmbProfile(
            String n, String h, String s, String v, boolean a, String d, String u, String p) {
        name = n;
        host = h;
        share = s;
        version = v;
        anonymous = a;
        domain = d;
        user = u;
        password = p;
    }

    /**
     * Missing string keys become empty strings; a missing version becomes "AUTO".
     */
    public static SmbProfile fromJson(JSONObject o) {
        return new SmbProfile(
                o.optString("name"),
                o.optString("host"),
                o.optString("share"),
                o.optString("version", "AUTO"),
                o.optBoolean("anonymous"),
                o.optString("domain"),
                o.optString("user"),
                o.optString("password"));
    }

    public final String toSmbUrl() {
        String h = host.replace("smb://", "").replaceAll("/+$", "");
        // Strips slashes at both ends so the URL has exactly one separator on each side; an empty
        // share gives the server's root, where listRoot lists the shares.
        String s = share.replaceAll("^/+|/+$", "");
        return "smb://" + h + "/" + (s.isEmpty() ? "" : s + "/");
    }
}
