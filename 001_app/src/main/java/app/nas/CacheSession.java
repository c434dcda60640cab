/*
 * Snapshot of one file opened for streaming: it copies path, name and size from an SmbEntry, keeps
 * the profile to reconnect with, and counts open descriptors.
 */
package app.nas;

import java.util.concurrent.atomic.AtomicInteger;

public final class CacheSession {
    public final SmbProfile config;
    public final String path, name, mimeType;
    public final long size, expiresAt;
    public final AtomicInteger openCount = new AtomicInteger();
    public CacheSession(SmbProfile config, SmbEntry entry, String mimeType) {
        this.config = config; this.path = entry.path; this.name = entry.name; this.mimeType = mimeType;
        this.size = entry.size;
        // Expiry is fixed 30 minutes (1,800,000 ms) after construction, and nothing here extends
        // it.
        this.expiresAt = System.currentTimeMillis() + 1800000L;
    }
}
