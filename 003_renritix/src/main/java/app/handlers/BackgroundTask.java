package app.handlers;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbStream;

import app.install.UpdateAllowlist;
import info.syvolix.steshmodifier.InfoOverlayService;
import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.UpdateActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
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
 * Runnable whose kind picks the job and the type target is cast to: 1 builds one overlay frame,
 * 2 lists wallpaper images, 4 checks the update list, anything else watches key events over local
 * ADB. A target of the wrong type for its kind throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                PeriodicRefreshTask refreshTask = (PeriodicRefreshTask) this.target;
                InfoOverlayService service = refreshTask.overlay;
                long sinceSnapshot = SystemClock.elapsedRealtime() - service.lastSnapshotMillis;
                String ramText = "n/a";
                // The shell snapshot is refreshed at most every 3.5 s
                if (sinceSnapshot >= 3500) {
                    service.lastSnapshotMillis = SystemClock.elapsedRealtime();
                    // Reset before parsing so a section missing from this snapshot shows "n/a"
                    // instead of a stale value. The CPU, temperature and network texts are not
                    // reset and keep their last value.
                    service.hdrStatus = "n/a";
                    service.mixerFormat = "n/a";
                    service.spdifFormat = "n/a";
                    service.kodiCodec = "n/a";
                    // audioSectionRead records whether the audio section arrived. The AUD
                    // line reads it to decide on the system-property fallback.
                    service.audioSectionRead = false;
                    CommandResult snapshot = SystemTweaks.runAdbShell(service, "head -n 1 /proc/stat; echo __TZ_TEMP__; dumpsys hardware_properties | grep 'CPU temperatures'; echo __TZ_NET__; cat /proc/net/dev; echo __TZ_HDR__; dumpstate_display 2>/dev/null | sed -n '/hdmi_hdr_status/{n;p;q}'; echo __TZ_AUDIO__; dumpsys media.audio_flinger | awk '/HAL format:/ { format=$0 } /Tracks of which [1-9][0-9]* are active/ { print \"ACTIVE:\" format } /Audio spdif format[ ]/ { line=$0; sub(/^.*> /,\"\",line); sub(/,.*/,\"\",line); spdif=line } /Audio spdif_b format[ ]/ { line=$0; sub(/^.*> /,\"\",line); sub(/,.*/,\"\",line); spdifb=line } END { print \"SPDIF:\" spdif; print \"SPDIFB:\" spdifb }'; printf '%s\\n' '{\"jsonrpc\":\"2.0\",\"method\":\"Player.GetProperties\",\"params\":{\"playerid\":1,\"properties\":[\"currentaudiostream\"]},\"id\":7}' | nc -w 1 -q 1 127.0.0.1 9090 2>/dev/null | grep -o '\"codec\":\"[^\"]*\"' | head -n 1 | sed 's/.*:\"//;s/\"$//' | sed 's/^/KODI:/'");
                    if (!snapshot.isSuccess()) {
                        Log.w("TZ-RTG2-ADB", "snapshot code=" + snapshot.code + " output=" + snapshot.message);
                    } else {
                        // Section index follows marker order in the command: 0 stat, 1
                        // temperature, 2 net dev, 3 HDR, 4 audio and Kodi codec. Reordering or
                        // dropping a marker shifts every later index.
                        String[] sections = snapshot.message.split("__TZ_TEMP__|__TZ_NET__|__TZ_HDR__|__TZ_AUDIO__");
                        if (sections.length > 0) {
                            String[] statLines = sections[0].split("\\n");
                            int length = statLines.length;
                            int index = 0;
                            while (true) {
                                if (index >= length) {
                                    break;
                                }
                                String statLine = statLines[index].trim();
                                if (!statLine.startsWith("cpu ")) {
                                    index++;
                                } else {
                                    String[] statFields = statLine.split("\\s+");
                                    try {
                                        int field = 1;
                                        long total = 0;
                                        // Sums every counter after the "cpu" label to get total
                                        // jiffies.
                                        while (field < statFields.length) {
                                            total += Long.parseLong(statFields[field]);
                                            field++;
                                        }
                                        // idle + iowait
                                        long idle = Long.parseLong(statFields[4]) + (statFields.length > 5 ? Long.parseLong(statFields[5]) : 0L);
                                        long previousTotal = service.lastCpuTotal;
                                        // The first sample only primes lastCpuTotal and
                                        // lastCpuIdle. Usage needs two samples. Example: total
                                        // 1000 to 1400 and idle 600 to 900 give (400 - 300) * 100
                                        // / 400 = 25.0%.
                                        if (previousTotal > 0) {
                                            long totalDelta = total - previousTotal;
                                            long idleDelta = idle - service.lastCpuIdle;
                                            if (totalDelta > 0 && idleDelta >= 0) {
                                                // Clamped to 0..100 in case the counters move
                                                // unevenly between reads.
                                                service.cpuText = String.format(Locale.US, "%.1f%%", Math.max(0.0d, Math.min(100.0d, (totalDelta - idleDelta) * 100.0d / totalDelta)));
                                            }
                                        }
                                        service.lastCpuTotal = total;
                                        service.lastCpuIdle = idle;
                                    } catch (NumberFormatException e) {
                                        Log.w("TZ-RTG2-CPU", "Invalid /proc/stat: " + statLine);
                                    }
                                    break;
                                }
                            }
                        }
                        if (sections.length > 1) {
                            // Takes the first number after '[', which is the first value in the
                            // CPU temperature list. %.0f rounds it, so 47.6 shows as 48°C.
                            Matcher matcher = Pattern.compile("\\[\\s*([0-9]+(?:\\.[0-9]+)?)").matcher(sections[1]);
                            if (matcher.find()) {
                                service.temperatureText = String.format(Locale.US, "%.0f°C", Double.parseDouble(matcher.group(1)));
                            }
                        }
                        if (sections.length > 2) {
                            long totalBytes = 0;
                            for (String netLine : sections[2].split("\\n")) {
                                // The header lines of /proc/net/dev have no colon, so only
                                // interface lines are parsed.
                                if (netLine.contains(":")) {
                                    // Splitting on colon and whitespace puts the interface name at
                                    // 0, received bytes at 1 and transmitted bytes at 9, after the
                                    // eight receive columns. A line that fails to parse is skipped
                                    // on its own.
                                    String[] netFields = netLine.trim().split("[:\\s]+");
                                    try {
                                        // received + transmitted bytes, loopback excluded
                                        if (!"lo".equals(netFields[0])) {
                                            totalBytes += Long.parseLong(netFields[1]) + Long.parseLong(netFields[9]);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            long netNow = SystemClock.elapsedRealtime();
                            long previousTime = service.lastNetMillis;
                            // 0 on the first sample. Example: 2,097,152 more bytes over 2000 ms
                            // gives 1,048,576 B/s, shown as "1.0MB/s". 512,000 bytes over 1000 ms
                            // shows "500KB/s". A counter that drops gives a negative rate, which
                            // the KB branch shows as 0.
                            long bytesPerSecond = previousTime == 0 ? 0L : (1000 * (totalBytes - service.lastNetBytes)) / Math.max(1L, netNow - previousTime);
                            service.lastNetBytes = totalBytes;
                            service.lastNetMillis = netNow;
                            String speedText;
                            if (bytesPerSecond >= 1048576) {
                                speedText = String.format(Locale.US, "%.1fMB/s", bytesPerSecond / 1048576.0f);
                            } else {
                                speedText = Math.max(0L, bytesPerSecond / 1024) + "KB/s";
                            }
                            service.netSpeedText = speedText;
                        }
                        if (sections.length > 3) {
                            service.hdrStatus = sections[3].trim();
                        }
                        if (sections.length > 4) {
                            service.audioSectionRead = true;
                            for (String audioLine : sections[4].split("\\n")) {
                                String trimmed = audioLine.trim();
                                if (trimmed.startsWith("ACTIVE:")) {
                                    // awk prints one ACTIVE line per active mixer, so the last one
                                    // in the output wins.
                                    service.mixerFormat = trimmed.substring(7).trim();
                                } else if (trimmed.startsWith("SPDIFB:")) {
                                    String spdifB = trimmed.substring(7).trim();
                                    // awk prints SPDIF before SPDIFB, so a usable SPDIFB value
                                    // overrides SPDIF. Stereo PCM is never taken as a codec.
                                    if (!spdifB.isEmpty() && !spdifB.toUpperCase(Locale.US).contains("STEREO PCM")) {
                                        service.spdifFormat = spdifB;
                                    }
                                } else if (trimmed.startsWith("SPDIF:") && "n/a".equals(service.spdifFormat)) {
                                    String spdif = trimmed.substring(6).trim();
                                    if (!spdif.isEmpty() && !spdif.toUpperCase(Locale.US).contains("STEREO PCM")) {
                                        service.spdifFormat = spdif;
                                    }
                                } else if (trimmed.startsWith("KODI:")) {
                                    String kodiCodec = trimmed.substring(5).trim();
                                    if (!kodiCodec.isEmpty()) {
                                        service.kodiCodec = kodiCodec;
                                    }
                                }
                            }
                        }
                    }
                }
                // The display mode is read on every call, not only on snapshot refreshes.
                Display defaultDisplay = service.windowManager.getDefaultDisplay();
                Display.Mode mode = defaultDisplay.getMode();
                String modeText = mode.getPhysicalWidth() + "x" + mode.getPhysicalHeight() + "@" + String.format(Locale.US, "%.2f", mode.getRefreshRate());
                StringBuilder sb = new StringBuilder("KESTRAVO · RT-G2\nOUT  ");
                sb.append(InfoOverlayService.readSystemProperty("sys.nes.info.display_resolution", modeText));
                sb.append("\nHDR  ");
                String hdrText = InfoOverlayService.normalizeHdrFormat(service.hdrStatus);
                if ("n/a".equals(hdrText)) {
                    // Order of precedence: snapshot HDR line, then these three properties in
                    // order, then the display's HDR capabilities.
                    String[] hdrProps = {"sys.nes.info.hdr_status", "sys.nes.info.hdr_type", "sys.nes.info.video_format"};
                    int propIndex = 0;
                    while (true) {
                        if (propIndex >= 3) {
                            // No property reported HDR, fall back to the display capabilities
                            hdrText = "n/a";
                            try {
                                int[] supportedHdrTypes = defaultDisplay.getHdrCapabilities().getSupportedHdrTypes();
                                // An empty or null list of supported types means a plain SDR
                                // display. If the query throws, the text stays "n/a".
                                hdrText = (supportedHdrTypes == null || supportedHdrTypes.length == 0) ? "SDR" : "SDR (HDR capable)";
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                        hdrText = InfoOverlayService.normalizeHdrFormat(InfoOverlayService.readSystemProperty(hdrProps[propIndex], ""));
                        if (!"n/a".equals(hdrText)) {
                            break;
                        } else {
                            propIndex++;
                        }
                    }
                }
                sb.append(hdrText);
                sb.append("\nAUD  ");
                String audioText = "n/a";
                // A Bluetooth output ends the block at once, so the AUD line shows only
                // "BLUETOOTH" without a mode or codec.
                audioBlock:
                try {
                    AudioDeviceInfo[] devices = ((AudioManager) service.getSystemService("audio")).getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    String outputName = "SPEAKER";
                    int deviceIndex = 0;
                    while (deviceIndex < devices.length) {
                        int type = devices[deviceIndex].getType();
                        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLE_HEADSET || type == AudioDeviceInfo.TYPE_BLE_SPEAKER) {
                            audioText = "BLUETOOTH";
                            break audioBlock;
                        }
                        // Later devices overwrite earlier ones, so the last USB, HDMI or SPDIF
                        // output in the list decides. No match leaves "SPEAKER".
                        if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                            outputName = "USB";
                        } else if (type == AudioDeviceInfo.TYPE_HDMI || type == AudioDeviceInfo.TYPE_HDMI_ARC || type == AudioDeviceInfo.TYPE_HDMI_EARC) {
                            outputName = "HDMI";
                        } else if (type == AudioDeviceInfo.TYPE_LINE_DIGITAL) {
                            outputName = "SPDIF";
                        }
                        deviceIndex++;
                    }
                    int surroundMode = Settings.Global.getInt(service.getContentResolver(), "encoded_surround_output", 0);
                    // Values 0, 1 and 2 get their own names. Any other value shows as MANUAL.
                    String modeName = surroundMode == 0 ? "AUTO" : surroundMode == 1 ? "PCM" : surroundMode == 2 ? "PASSTHROUGH" : "MANUAL";
                    String codec = InfoOverlayService.normalizeAudioFormat(service.mixerFormat);
                    // When the mixer reports only passthrough, the real codec comes from the SPDIF
                    // format, then from Kodi. PCM, passthrough and n/a are not accepted as a
                    // codec.
                    if ("PASSTHROUGH".equals(codec)) {
                        String passthroughCodec = InfoOverlayService.normalizeAudioFormat(service.spdifFormat);
                        if ("n/a".equals(passthroughCodec) || "PCM".equals(passthroughCodec)) {
                            passthroughCodec = InfoOverlayService.normalizeAudioFormat(service.kodiCodec);
                        }
                        if (!"n/a".equals(passthroughCodec) && !"PCM".equals(passthroughCodec) && !"PASSTHROUGH".equals(passthroughCodec)) {
                            codec = passthroughCodec;
                        }
                    }
                    // System properties are asked only when the snapshot had no audio section.
                    if (!service.audioSectionRead && "n/a".equals(codec)) {
                        codec = InfoOverlayService.normalizeAudioFormat(InfoOverlayService.readSystemProperty("sys.nes.info.audio_mode", "") + " " + InfoOverlayService.readSystemProperty("sys.nes.info.digital_audio_format", ""));
                    }
                    if (!"n/a".equals(codec)) {
                        modeName = codec;
                    }
                    // A detected codec replaces the surround mode name, e.g. "HDMI · PASSTHROUGH"
                    // becomes the codec name.
                    audioText = new StringBuilder().append(outputName).append(" · ").append(modeName).toString();
                } catch (Exception ignored) {
                }
                sb.append(audioText);
                sb.append("\nCPU  ");
                sb.append(service.cpuText);
                sb.append("   TEMP ");
                sb.append(service.temperatureText);
                sb.append("\nRAM  ");
                try {
                    try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"))) {
                        long memTotal = 0;
                        long memAvailable = 0;
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            if (line.startsWith("MemTotal:")) {
                                // Stripping non-digits turns "MemTotal:  2000000 kB" into 2000000.
                                memTotal = Long.parseLong(line.replaceAll("[^0-9]", ""));
                            }
                            if (line.startsWith("MemAvailable:")) {
                                memAvailable = Long.parseLong(line.replaceAll("[^0-9]", ""));
                            }
                        }
                        // A file without MemTotal gives "n/a" instead of dividing by zero.
                        // Example: MemTotal 2000000 kB and MemAvailable 500000 kB give 75%.
                        if (memTotal == 0) {
                            ramText = "n/a";
                        } else {
                            StringBuilder ramBuilder = new StringBuilder();
                            ramBuilder.append((100 * (memTotal - memAvailable)) / memTotal);
                            ramBuilder.append("%");
                            ramText = ramBuilder.toString();
                        }
                    }
                } catch (Exception ignored) {
                }
                sb.append(ramText);
                sb.append("   NET ");
                sb.append(service.netSpeedText);
                String overlayText = sb.toString();
                long logNow = SystemClock.elapsedRealtime();
                // Logging has its own 3.5 s throttle in lastLogMillis, apart from the snapshot
                // timer.
                if (logNow - service.lastLogMillis >= 3500) {
                    service.lastLogMillis = logNow;
                    Log.i("TZ-RTG2-OVERLAY", overlayText.replace('\n', ' '));
                }
                // The view may only be touched on the main thread, so the text goes through
                // mainHandler to ShellActionTask kind 4.
                service.mainHandler.post(new ShellActionTask(refreshTask, overlayText, 4));
                return;
            case 2:
                LauncherWallpaperActivity launcherWallpaperActivity = (LauncherWallpaperActivity) this.target;
                ArrayList imagePaths = new ArrayList();
                SystemTweaks.collectImages(Environment.getStorageDirectory(), imagePaths, 0);
                // Sorting gives the list a stable path order before it is shown.
                Collections.sort(imagePaths);
                launcherWallpaperActivity.mainHandler.post(new ShellActionTask(launcherWallpaperActivity, imagePaths, 6));
                return;
            case 4:
                // The update list from the channel's server: every entry must pass the allowlist,
                // else the whole check fails and ShellActionTask shows the reason.
                UpdateActivity updateActivity = (UpdateActivity) this.target;
                try (InputStream input = new URL(SystemTweaks.updateServer(updateActivity) + "/rt-g2/updates.json").openStream()) {
                    JSONArray entries = new JSONArray(new String(input.readAllBytes(), StandardCharsets.UTF_8));
                    ArrayList apps = new ArrayList();
                    for (int index = 0; index < entries.length(); index++) apps.add(UpdateAllowlist.parseApp(entries.getJSONObject(index)));
                    updateActivity.mainHandler.post(new ShellActionTask(updateActivity, new UpdateAllowlist(apps), 11));
                } catch (Exception e) {
                    updateActivity.mainHandler.post(new ShellActionTask(updateActivity, e, 12));
                }
                return;
            default:
                KeyEventReader keyWatcher = (KeyEventReader) this.target;
                while (keyWatcher.running) {
                    try {
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress("127.0.0.1", 5555), 4000);
                        // Socket and connection are stored on the handler before the handshake so
                        // they are reachable outside this loop while it blocks.
                        keyWatcher.socket = socket;
                        AdbConnection adbConnection = AdbConnection.create(socket, SystemTweaks.loadOrCreateAdbKey(keyWatcher.context));
                        keyWatcher.connection = adbConnection;
                        adbConnection.connect();
                        AdbStream eventStream = adbConnection.open("shell:getevent -lt");
                        Log.i("TZ-RTG2-KEYS", "physical key watcher connected");
                        // A read can end mid-line. The unfinished tail stays in pending until a
                        // later chunk completes it.
                        StringBuilder pending = new StringBuilder();
                        while (keyWatcher.running) {
                            byte[] chunk = eventStream.read();
                            if (chunk != null) {
                                if (chunk.length == 0) {
                                    continue;
                                } else {
                                    pending.append(new String(chunk, StandardCharsets.UTF_8));
                                    // Hand over every complete line
                                    while (true) {
                                        int newline = pending.indexOf("\n");
                                        if (newline < 0) {
                                            break;
                                        }
                                        // Carriage returns are dropped so handleKeyEvent sees the
                                        // same text for CRLF and LF endings.
                                        String keyLine = pending.substring(0, newline).replace("\r", "");
                                        pending.delete(0, newline + 1);
                                        keyWatcher.handleKeyEvent(keyLine);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors after running is cleared are not logged.
                        if (keyWatcher.running) {
                            Log.w("TZ-RTG2-KEYS", "watcher reconnect: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                        }
                    } finally {
                        // Runs after every attempt, failed or not, before any retry.
                        keyWatcher.closeConnections();
                    }
                    if (keyWatcher.running) {
                        // Waits 1.8 s before reconnecting. Once running is false the loop ends
                        // without waiting.
                        SystemClock.sleep(1800L);
                    }
                }
                return;
        }
    }
}
