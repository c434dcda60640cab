/*
 * Serves a remote SMB file to Android as a proxy file descriptor. Each onRead is forwarded to the
 * shared SmbStreamReader at the requested offset, while reads, bytes and non-sequential jumps are
 * counted for a throughput log line. onRelease closes the reader's SMB handles once and decrements
 * the session's open count. When that count reaches zero, it schedules a TaskRunnable that removes
 * the session from the provider's map a minute later if it is still unused.
 */
package app.nas;

import android.os.CancellationSignal;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import info.syvolix.tvsmbmanager.CacheFileProvider;

import java.util.Locale;

public final class SmbProxyCallback extends ProxyFileDescriptorCallback {
    public final CacheSession session;
    public final CancellationSignal signal;
    public final SmbStreamReader stream;
    public final long startNanos = System.nanoTime();
    public long bytesRead;
    public int readCount, seekCount;
    public long lastOffset = -1;
    public boolean released;

    public SmbProxyCallback(CacheSession session, CancellationSignal signal, SmbStreamReader stream) {
        this.session = session;
        this.signal = signal;
        this.stream = stream;
    }

    @Override public long onGetSize() { return session.size; }

    @Override
    public int onRead(long offset, int size, byte[] data) throws ErrnoException {
        if (signal != null && signal.isCanceled()) {
            // EINTR reports a cancelled read as interrupted rather than as an I/O failure.
            throw new ErrnoException("SMB read cancelled", OsConstants.EINTR);
        }
        try {
            // A seek is counted when a read does not start where the previous one ended; for
            // example, after reading 4096 bytes at offset 0, a read at 8192 counts one seek.
            if (lastOffset >= 0 && lastOffset != offset) seekCount++;
            int result = stream.read(offset, size, data);
            readCount++;
            bytesRead += result;
            lastOffset = offset + result;
            return result;
        } catch (Exception e) {
            // Every SMB error, including the IllegalStateException after close, reaches the
            // descriptor reader as EIO.
            throw new ErrnoException("SMB random read", OsConstants.EIO, e);
        }
    }

    @Override
    public void onRelease() {
        if (released) return;
        released = true;
        // Locking on the reader serializes the close with read(), which is synchronized on the
        // same object, so input is never closed in the middle of a read.
        synchronized (stream) {
            if (!stream.closed) {
                stream.closed = true;
                try {
                    stream.input.close();
                } catch (Exception ignored) {}
                try {
                    stream.file.close();
                } catch (Exception ignored) {}
            }
        }
        // Elapsed time is clamped to at least 1 ms to avoid dividing by zero; for example,
        // 10,485,760 bytes in 2000 ms logs 5.00 MiB/s.
        long elapsed = Math.max(1, (System.nanoTime() - startNanos) / 1_000_000);
        Log.i("TvSmbStream", "closed bytes=" + bytesRead + " reads=" + readCount
            + " seeks=" + seekCount + " elapsedMs=" + elapsed
            + " avgMiBps=" + String.format(Locale.ROOT, "%.2f",
                bytesRead * 1000.0 / elapsed / 1_048_576));
        // The delayed task re-checks the count, so a reopen within the 60 s keeps the session.
        if (session.openCount.decrementAndGet() == 0)
            CacheFileProvider.CLEANUP.postDelayed(
                new TaskRunnable(session, 1), 60000L);
    }
}
