/*
 * Runs one piece of background work chosen by kind, casting the target to the type that kind
 * needs, and hands each result back by posting a CommandTask with a result code (4, 6, 13 or 14)
 * to the target's main-thread handler. Kind 1 combines a throttled shell snapshot with display,
 * audio and memory reads, and keeps CPU and network counters on the service between frames so
 * rates can be computed. Kind 3 loops, reconnecting to the local ADB daemon and feeding getevent
 * lines to the listener until its running flag turns false. Any kind other than 1, 2 or 3 fetches
 * and validates the update list.
 */
package app.actions;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbStream;

import info.syvolix.g2modifier.InfoOverlayService;
import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.UpdateActivity;

import net.UpdateChecker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Background work picked by kind: 1 builds one overlay frame (target StatusRefresher), 2 lists the
 * wallpaper images (LauncherWallpaperActivity), 3 watches the remote keys over local ADB
 * (RemoteKeyListener), 4 checks the update list (UpdateActivity).
 */
public final class StatusUpdateTask implements Runnable {
    /** The update list's address; a setting, so that tests and tries point it at this machine. */
    public static final String DEFAULT_UPDATE_LIST = "https://updates.example/rt-g2/g2-modifier.json";

    /**
     * Its runtime type must match kind; a mismatch throws ClassCastException at the cast in run.
     */
    public final Object target;
    public final int kind;

    public StatusUpdateTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                StatusRefresher refresher = (StatusRefresher) target;
                InfoOverlayService service = refresher.service;
                // The shell snapshot is refreshed at most every 3.5 s
                if (SystemClock.elapsedRealtime() - service.lastSnapshot >= 3500) {
                    // The timestamp is taken before the shell call, so a slow or failed snapshot
                    // still waits the full interval before the next try.
                    service.lastSnapshot = SystemClock.elapsedRealtime();
                    // The two echo markers let one shell call return three sections, which the
                    // split below separates in the order readSnapshot expects: stat line,
                    // temperatures, net/dev.
                    CommandResult snapshot = DeviceUtils.runShell(service, "head -n 1 /proc/stat; echo __TZ_TEMP__; dumpsys hardware_properties | grep 'CPU temperatures'; echo __TZ_NET__; cat /proc/net/dev");
                    // On failure cpuText, tempText and netText keep their last values, so the
                    // frame below still shows the previous readings.
                    if (snapshot.isSuccess()) readSnapshot(service, snapshot.output.split("__TZ_TEMP__|__TZ_NET__"));
                    else Log.w("TZ-RTG2-ADB", "snapshot code=" + snapshot.code + " output=" + snapshot.output);
                }
                Display display = service.windowManager.getDefaultDisplay();
                Display.Mode mode = display.getMode();
                StringBuilder text = new StringBuilder("NORTHWAVE · G2\nOUT  ");
                text.append(mode.getPhysicalWidth()).append('x').append(mode.getPhysicalHeight()).append('@')
                        .append(String.format(Locale.US, "%.2f", mode.getRefreshRate()));
                Display.HdrCapabilities hdr = display.getHdrCapabilities();
                int[] hdrTypes = hdr == null ? null : hdr.getSupportedHdrTypes();
                // Reporting any HDR type only adds a note; the label starts with SDR either way.
                text.append("\nHDR  ").append(hdrTypes == null || hdrTypes.length == 0 ? "SDR" : "SDR (HDR capable)");
                text.append("\nAUD  ").append(describeAudio(service));
                // These texts come from the latest successful readSnapshot, which may belong to an
                // earlier frame because of the throttle.
                text.append("\nCPU  ").append(service.cpuText).append("   TEMP ").append(service.tempText);
                text.append("\nRAM  ").append(readRam()).append("   NET ").append(service.netText);
                // The view may only be touched on the main thread
                service.handler.post(new CommandTask(refresher, text.toString(), 4));
                return;
            }
            case 2: {
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) target;
                ArrayList<String> paths = new ArrayList<>();
                DeviceUtils.collectImages(Environment.getStorageDirectory(), paths, 0);
                // Sorting gives the activity a stable order that does not depend on how the
                // storage walk returned the files.
                Collections.sort(paths);
                activity.handler.post(new CommandTask(activity, paths, 6));
                return;
            }
            case 3: {
                RemoteKeyListener listener = (RemoteKeyListener) target;
                // Each failed or closed session ends in disconnect, a pause and a fresh socket,
                // until the listener is stopped.
                while (listener.running) {
                    try {
                        Socket socket = new Socket();
                        // The socket and connection go onto the listener as soon as they exist, so
                        // the disconnect in finally receives them even when a later step throws.
                        listener.socket = socket;
                        // Loopback port 5555 with a 4000 ms connect timeout, so a missing daemon
                        // fails quickly and leads to the reconnect pause.
                        socket.connect(new InetSocketAddress("127.0.0.1", 5555), 4000);
                        AdbConnection connection = AdbConnection.create(socket, DeviceUtils.loadKeyPair(listener.context));
                        listener.connection = connection;
                        connection.connect();
                        AdbStream events = connection.open("shell:getevent -lt");
                        Log.i("TZ-RTG2-KEYS", "physical key watcher connected");
                        // A read can end mid-line; the unfinished tail waits for the next chunk.
                        StringBuilder pending = new StringBuilder();
                        while (listener.running) {
                            pending.append(new String(events.read(), StandardCharsets.UTF_8));
                            // Example: pending "KEY_A\nKEY_" handles "KEY_A", deletes through the
                            // newline and keeps "KEY_" until the rest arrives; carriage returns
                            // are stripped before handleLine.
                            for (int newline; (newline = pending.indexOf("\n")) >= 0; pending.delete(0, newline + 1)) {
                                listener.handleLine(pending.substring(0, newline).replace("\r", ""));
                            }
                        }
                    } catch (Exception e) {
                        // Once running is false, an exception is the expected end of a session and
                        // is not logged.
                        if (listener.running) Log.w("TZ-RTG2-KEYS", "watcher reconnect: " + e);
                    } finally {
                        listener.disconnect();
                    }
                    // The 1.8 s pause only runs while still running, so a stop returns from the
                    // task without waiting.
                    if (listener.running) SystemClock.sleep(1800L);
                }
                return;
            }
            default: {
                UpdateActivity activity = (UpdateActivity) target;
                try {
                    // A list_url saved in the "updates" preferences replaces the default address.
                    String address = activity.getSharedPreferences("updates", Context.MODE_PRIVATE).getString("list_url", DEFAULT_UPDATE_LIST);
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    try (InputStream input = connection.getInputStream()) {
                        // The whole body is read as a JSON array; UpdateChecker validates every
                        // entry against this address, so one bad entry throws and no checker
                        // reaches the activity.
                        UpdateChecker checker = new UpdateChecker(new JSONArray(new String(input.readAllBytes(), StandardCharsets.UTF_8)), address);
                        activity.mainHandler.post(new CommandTask(activity, checker, 13));
                    } finally {
                        // Disconnect runs after the stream is closed, on success and on failure
                        // alike.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Network, JSON and validation failures all reach the activity the same way,
                    // as code 14 with the exception.
                    activity.mainHandler.post(new CommandTask(activity, e, 14));
                }
            }
        }
    }

    /** Sections: 0 the cpu line of /proc/stat, 1 CPU temperatures, 2 /proc/net/dev. */
    public static void readSnapshot(InfoOverlayService service, String[] sections) {
        // The cpu line holds the label, then user, nice, system, idle, iowait and further
        // counters; more than five fields guarantees index 5 exists.
        String[] cpu = sections[0].trim().split("\\s+");
        if (cpu.length > 5 && "cpu".equals(cpu[0])) {
            long total = 0;
            for (int i = 1; i < cpu.length; i++) total += Long.parseLong(cpu[i]);
            // idle + iowait
            long idle = Long.parseLong(cpu[4]) + Long.parseLong(cpu[5]);
            // Usage needs two samples: the first only primes the counters.
            if (service.cpuTotal > 0 && total > service.cpuTotal) {
                // Example: previous total 1000 and idle 800, now 1200 and 950: busy =
                // 100*(200-150)/200 = 25.0%, then clamped to 0..100.
                double busy = 100.0 * ((total - service.cpuTotal) - (idle - service.cpuIdle)) / (total - service.cpuTotal);
                service.cpuText = String.format(Locale.US, "%.1f%%", Math.max(0, Math.min(100, busy)));
            }
            // The counters are stored on every parse, including the first, which is what lets the
            // next call compute usage.
            service.cpuTotal = total;
            service.cpuIdle = idle;
        }
        // Only the first number after an opening bracket is used and rounded to whole degrees; a
        // missing section matches nothing and leaves tempText unchanged.
        Matcher temperature = Pattern.compile("\\[\\s*([0-9]+(?:\\.[0-9]+)?)").matcher(sections.length > 1 ? sections[1] : "");
        if (temperature.find()) service.tempText = String.format(Locale.US, "%.0f°C", Double.parseDouble(temperature.group(1)));
        if (sections.length > 2) {
            long bytes = 0;
            for (String line : sections[2].split("\n")) {
                // received + transmitted bytes of each interface, loopback excluded
                String[] fields = line.trim().split("[:\\s]+");
                if (line.contains(":") && fields.length > 9 && !"lo".equals(fields[0])) bytes += Long.parseLong(fields[1]) + Long.parseLong(fields[9]);
            }
            long now = SystemClock.elapsedRealtime();
            // The first sample gives 0; Math.max(1, ...) prevents division by zero. Example:
            // 2,000,000 more bytes over 2000 ms gives 1,000,000 B/s, below 1048576, so "976KB/s".
            long rate = service.netTime == 0 ? 0 : 1000 * (bytes - service.netBytes) / Math.max(1, now - service.netTime);
            // A negative rate after a counter reset shows as 0KB/s through the Math.max on the KB
            // branch.
            service.netText = rate >= 1048576 ? String.format(Locale.US, "%.1fMB/s", rate / 1048576.0f) : Math.max(0, rate / 1024) + "KB/s";
            service.netBytes = bytes;
            service.netTime = now;
        }
    }

    /** The output device and the surround mode, e.g. "HDMI · AUTO". */
    public static String describeAudio(Context context) {
        String output = "SPEAKER";
        // A Bluetooth A2DP output wins immediately; otherwise the last USB or HDMI device in the
        // list decides, and SPEAKER remains when neither is present.
        for (AudioDeviceInfo device : ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) return "BLUETOOTH";
            if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET) output = "USB";
            else if (type == AudioDeviceInfo.TYPE_HDMI || type == AudioDeviceInfo.TYPE_HDMI_ARC || type == AudioDeviceInfo.TYPE_HDMI_EARC) output = "HDMI";
        }
        // A missing setting reads as 0 and shows AUTO; any value other than 0, 1 or 2 shows
        // MANUAL.
        int surround = Settings.Global.getInt(context.getContentResolver(), "encoded_surround_output", 0);
        return output + " · " + (surround == 0 ? "AUTO" : surround == 1 ? "PCM" : surround == 2 ? "PASSTHROUGH" : "MANUAL");
    }

    /** Used memory from /proc/meminfo, e.g. "75%". */
    public static String readRam() {
        long total = 0, available = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Stripping non-digits turns "MemTotal:  8000000 kB" into 8000000.
                if (line.startsWith("MemTotal:")) total = Long.parseLong(line.replaceAll("[^0-9]", ""));
                if (line.startsWith("MemAvailable:")) available = Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        } catch (Exception ignored) {
        }
        // Example: total 8000000 and available 2000000 give 75% with integer division; an
        // unreadable file or a missing MemTotal gives "n/a".
        return total == 0 ? "n/a" : 100 * (total - available) / total + "%";
    }
}
