/*
 * Performs SMB operations through jcifs for a saved profile: listing the base location or a
 * directory, opening random-access readers for streaming, downloading, uploading, creating
 * directories, deleting and renaming. Most operations build a fresh context from the profile via
 * openConnection. They turn a relative path into a URL by appending it to the profile's base URL
 * with leading slashes removed, and close the SmbFile when done. A static initializer installs a
 * self-tested MD4 provider before any of this runs, since NTLM authentication depends on MD4.
 */
package app.nas;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.context.CIFSContextCredentialWrapper;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;
import jcifs.util.Crypto;

import info.syvolix.tvsmbmanager.SyvolixMd4Provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Properties;

public abstract class SmbFileOps {

    // MD4-Provider pruefen und als Crypto-Provider registrieren
    static {
        try {
            SyvolixMd4Provider md4Provider = new SyvolixMd4Provider();
            md4Provider.verifyKnownAnswer();
            // Throws CIFSUnsupportedCryptoException when a provider is already installed.
            Crypto.initProvider(md4Provider);
        } catch (Exception e) {
            // Wrapping the failure makes class initialization fail, so later uses of SmbFileOps
            // throw NoClassDefFoundError instead of running with an untested MD4 implementation.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String stripLeadingSlashes(String p) {
        // Null yields the empty string, so a null path addresses the base URL itself. For example,
        // "//docs/a.txt" becomes "docs/a.txt".
        return p != null ? p.replaceAll("^/+", "") : "";
    }

    public static CIFSContextCredentialWrapper openConnection(SmbProfile config) throws CIFSException {
        Properties props = new Properties();

        // Timeouts
        props.setProperty("jcifs.smb.client.responseTimeout", "8000");
        // Timeouts are in milliseconds; the socket timeout here is 15 s, longer than the 10 s that
        // listRoot uses.
        props.setProperty("jcifs.smb.client.soTimeout", "15000");
        props.setProperty("jcifs.smb.client.connTimeout", "8000");

        // SMB-Version konfiguren
        applySmbVersion(props, config.version);

        // Context erstellen - Properties werden als erstes Argument übergeben
        PropertyConfiguration properties = new PropertyConfiguration(props);
        BaseContext baseContext = new BaseContext(properties);

        CIFSContext credentials;

        // Anonymous profiles ignore user, password and domain.
        if (config.anonymous) {
            credentials = baseContext.withAnonymousCredentials();
        } else {
            // Mit Credentials authentifizieren
            credentials = new CIFSContextCredentialWrapper(
                baseContext,
                new NtlmPasswordAuthenticator(
                    config.domain,
                    config.user,
                    config.password
                )
            );
        }
        return (CIFSContextCredentialWrapper) credentials;
    }

    /**
     * Maps the profile's version label to jcifs minimum and maximum dialect bounds; for example,
     * SMB3 allows 3.0 through 3.1.1. Any other value, including null, sets no bounds and leaves
     * the jcifs defaults.
     */
    public static void applySmbVersion(Properties props, String version) {
        if ("SMB1".equals(version)) {
            props.setProperty("jcifs.smb.client.minVersion", "SMB1");
            props.setProperty("jcifs.smb.client.maxVersion", "SMB1");
        }
        if ("SMB2".equals(version)) {
            props.setProperty("jcifs.smb.client.minVersion", "SMB202");
            props.setProperty("jcifs.smb.client.maxVersion", "SMB210");
        }
        if ("SMB3".equals(version)) {
            props.setProperty("jcifs.smb.client.minVersion", "SMB300");
            props.setProperty("jcifs.smb.client.maxVersion", "SMB311");
        }
    }

    /**
     * Builds its own context like openConnection but with a 10 s socket timeout, then lists the
     * children of the profile's base URL. It returns names with a trailing slash for directories
     * and keeps at most 100 of them.
     */
    public static ArrayList<String> listRoot(SmbProfile config) throws CIFSException, MalformedURLException {
        // 1. Properties mit allen Timeouts
        Properties props = new Properties();
        props.setProperty("jcifs.smb.client.responseTimeout", "8000");
        props.setProperty("jcifs.smb.client.soTimeout", "10000");
        props.setProperty("jcifs.smb.client.connTimeout", "8000");

        applySmbVersion(props, config.version);
        PropertyConfiguration properties = new PropertyConfiguration(props);
        BaseContext baseContext = new BaseContext(properties);

        CIFSContext auth;

        if (config.anonymous) {
            auth = baseContext.withAnonymousCredentials();
        } else {
            auth = new CIFSContextCredentialWrapper(
                baseContext,
                new NtlmPasswordAuthenticator(config.domain, config.user, config.password)
            );
        }

        // 3. Liste für Ergebnisse
        ArrayList<String> shares = new ArrayList<>();

        // 4. URL erstellen
        SmbFile smbRoot = new SmbFile(config.toSmbUrl(), auth);

        try (smbRoot) {
            // listFiles fetches the whole listing first; the cap only limits how many names are
            // kept.
            for (SmbFile f : smbRoot.listFiles()) {
                // Shares and directories: jcifs-ng names already end in "/", so it is set once.
                shares.add(f.getName().replaceAll("/+$", "") + (f.isDirectory() ? "/" : ""));
                // Each child is closed right after its name is read, so no handle is held across
                // iterations.
                f.close();
                if (shares.size() >= 100) break;
            }
        }
        return shares;
    }

    // --- Browser: list one directory on demand (lazy navigation) ---
    public static ArrayList<SmbEntry> listDirectory(SmbProfile config, String path)
            throws CIFSException, MalformedURLException {
        ArrayList<SmbEntry> result = new ArrayList<>();
        CIFSContextCredentialWrapper auth = openConnection(config);
        // The entry paths built below end in "/" for directories, so passing an entry's path back
        // here lists that directory.
        SmbFile dir = new SmbFile(config.toSmbUrl() + stripLeadingSlashes(path), auth);
        try (dir) {
            for (SmbFile child : dir.listFiles()) {
                String name = child.getName().replaceAll("/+$", "");
                boolean isDir = child.isDirectory();
                // Directories report size 0, so length() is only queried for files.
                long size = isDir ? 0 : child.length();
                long modified = 0;
                if (child.getType() == SmbFile.TYPE_FILESYSTEM) {
                    // lastModified() loads the attributes itself. Shares keep modified at 0.
                    modified = child.lastModified();
                }
                // The child path is the normalized parent path plus the name; for example, parent
                // "/Videos/" and child folder "2020" give "Videos/2020/".
                result.add(new SmbEntry(name, stripLeadingSlashes(path) + name + (isDir ? "/" : ""),
                        isDir, size, modified));
                child.close();
            }
        }
        // Sorting runs after every child is closed and puts directories first.
        result.sort(new FileEntryComparator());
        return result;
    }

    public static SmbStreamReader openReader(SmbProfile config, String remotePath)
            throws CIFSException, MalformedURLException {
        // Each reader gets its own context. Ownership of the file and the input handle passes to
        // the returned SmbStreamReader, which SmbProxyCallback.onRelease closes.
        CIFSContextCredentialWrapper auth = openConnection(config);
        SmbFile file = new SmbFile(config.toSmbUrl() + stripLeadingSlashes(remotePath), auth);
        try {
            SmbRandomAccessFile input = new SmbRandomAccessFile(file, "r");
            input.open();
            return new SmbStreamReader(file, input);
        } catch (Exception e) {
            // If opening fails, the SmbFile is closed before rethrowing; on success it stays open
            // for the reader.
            file.close();
            throw e;
        }
    }

    public static void downloadFile(SmbProfile config, String remotePath,
                              File localFile) throws IOException {

        CIFSContextCredentialWrapper auth = openConnection(config);

        // Lokales Verzeichnis sicherstellen
        File parent = localFile.getParentFile();
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        if (parent != null) parent.mkdirs();

        try (SmbFile smbFile = new SmbFile(
                config.toSmbUrl() + remotePath.replaceAll("^/+", ""), auth);
             InputStream in  = smbFile.getInputStream();
             FileOutputStream out = new FileOutputStream(localFile)) {

            byte[] buf = new byte[256 * 1024];
            int n;
            // Each pass reads up to 256 KiB straight into buf, and the loop ends on a negative
            // count, which marks end of file.
            while ((n = ((SmbFileInputStream) in).readDirect(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, n);
            }
        }
    }

    public static void uploadFile(SmbProfile config, String remotePath,
                            File localFile) throws IOException {

        CIFSContextCredentialWrapper auth = openConnection(config);

        try (SmbFile smbFile = new SmbFile(
                config.toSmbUrl() + stripLeadingSlashes(remotePath), auth);
             InputStream in = new FileInputStream(localFile);
             SmbFileOutputStream out = new SmbFileOutputStream(smbFile)) {

            byte[] buf = new byte[256 * 1024];
            int n;
            while ((n = in.read(buf)) >= 0) {
                // Each chunk is written straight from buf, with the trailing flags argument passed
                // as 0.
                out.writeDirect(buf, 0, n, 0);
            }
        }
    }

    public static void createDirectory(SmbProfile config, String remotePath)
            throws CIFSException, MalformedURLException {
        CIFSContextCredentialWrapper auth = openConnection(config);
        try (SmbFile directory = new SmbFile(
                config.toSmbUrl() + stripLeadingSlashes(remotePath), auth)) {
            // mkdir creates only the last path element, so the parent must already exist.
            directory.mkdir();
        }
    }

    public static void deleteFile(SmbProfile config, String remotePath)
            throws CIFSException, MalformedURLException {
        CIFSContextCredentialWrapper auth = openConnection(config);
        try (SmbFile file = new SmbFile(
                config.toSmbUrl() + stripLeadingSlashes(remotePath), auth)) { file.delete(); }
    }

    public static void renameFile(SmbProfile config, String oldPath, String newPath)
            throws CIFSException, MalformedURLException {
        CIFSContextCredentialWrapper auth = openConnection(config);
        try (SmbFile source = new SmbFile(config.toSmbUrl() + oldPath.replaceAll("^/+", ""), auth);
             SmbFile target = new SmbFile(config.toSmbUrl() + stripLeadingSlashes(newPath), auth)) {
            // Both URLs share one context, and the target path is resolved against the same base
            // URL as the source.
            source.renameTo(target);
        }
    }
}
