/*
 * Persists a list of SMB connection profiles as a JSON array, encrypted with AES/GCM, under one
 * key of the private SharedPreferences file "nas". The AES key is 32 random bytes in a file in the
 * no-backup directory, created on the first encryption and only read after that. loadProfiles
 * picks the cipher by prefix: a value starting with "v2." uses the file key, and anything else is
 * decrypted with the Android Keystore key and then rewritten in v2 form. Any load failure surfaces
 * as ProfileDecryptException. archiveUnreadableProfiles then moves the stored value aside, so
 * later loads return an empty list.
 */
package app.nas;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NasProfileStore {
    private static final String LOG_TAG = "NasStore";
    private static final String KEY_PROFILES = "profiles";
    /**
     * Receives ciphertext moved aside by archiveUnreadableProfiles; no method here reads it back.
     */
    private static final String KEY_UNREADABLE_PROFILES = "profiles_unreadable";
    private static final String KEY_ALIAS = "tv_smb_profiles";
    private static final String VERSION_PREFIX = "v2.";
    private static final String KEY_FILE_NAME = "nas_profiles.key";
    /**
     * 32 bytes gives an AES-256 key; loadOrCreateKey rejects a key file of any other length.
     */
    private static final int KEY_FILE_BYTES = 32;

    public final SharedPreferences prefs;
    public final File keyFile;

    public NasProfileStore(Context context) {
        prefs = context.getSharedPreferences("nas", Context.MODE_PRIVATE);
        // getNoBackupFilesDir keeps the key file out of automatic backup.
        keyFile = new File(context.getNoBackupFilesDir(), KEY_FILE_NAME);
    }

    public synchronized void archiveUnreadableProfiles() {
        String encrypted = prefs.getString(KEY_PROFILES, null);
        // With nothing stored there is nothing to archive, so the call does nothing.
        if (encrypted == null) return;
        // A single editor commit both copies and removes, so the value is not left removed without
        // also being archived.
        if (!prefs.edit().putString(KEY_UNREADABLE_PROFILES, encrypted).remove(KEY_PROFILES).commit()) {
            throw new IllegalStateException("Cannot archive unreadable NAS profiles");
        }
        Log.w(LOG_TAG, "Unreadable NAS ciphertext archived after explicit user confirmation");
    }

    public final String decryptEnvelope(String token)
            throws ErrnoException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Drops the prefix by its length and splits at the first dot only. "v2.<iv>.<ct>" yields
        // <iv> and <ct>; any further dot stays in the second part and makes its Base64 decode
        // fail.
        String[] parts = token.substring(VERSION_PREFIX.length()).split("\\.", 2);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid NAS profile envelope");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // create=false makes a missing key fail instead of minting one that
        // could never open existing data.
        cipher.init(Cipher.DECRYPT_MODE, loadOrCreateKey(false), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
        // doFinal checks the 128-bit GCM tag; a wrong key or altered data throws
        // AEADBadTagException, a BadPaddingException, instead of returning garbage.
        return new String(
                cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    // Envelope format: "v2." + Base64 IV + "." + Base64 ciphertext.
    public final String encryptEnvelope(String plaintext)
            throws ErrnoException, IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher generates one and getIV returns it.
        cipher.init(Cipher.ENCRYPT_MODE, loadOrCreateKey(true));
        // The result is the ciphertext with the 16-byte tag appended, which decryptEnvelope passes
        // back to doFinal as is.
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // Must match VERSION_PREFIX, since loadProfiles picks the decrypt path by that prefix.
        return "v2."
                + Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
                + "."
                + Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public final SecretKeySpec loadOrCreateKey(boolean create) throws ErrnoException, IOException {
        File current = keyFile;
        // An existing key file is always reused, so every envelope written under it stays
        // decryptable.
        if (current.isFile()) {
            byte[] keyBytes = Files.readAllBytes(current.toPath());
            if (keyBytes.length != KEY_FILE_BYTES) {
                throw new IllegalStateException("Invalid NAS profile key length");
            }
            return new SecretKeySpec(keyBytes, KeyProperties.KEY_ALGORITHM_AES);
        }

        if (!create) {
            throw new IllegalStateException("NAS profile key is missing");
        }
        File parent = current.getParentFile();
        if (parent == null || !parent.isDirectory() && !parent.mkdirs()) {
            throw new IllegalStateException("Cannot create NAS key directory");
        }
        byte[] keyBytes = new byte[KEY_FILE_BYTES];
        new SecureRandom().nextBytes(keyBytes);
        // Writing a side file and then renaming it atomically means the real key path holds either
        // nothing or all 32 bytes, never a partial key; sync makes sure the bytes reach disk
        // before the rename.
        File temp = new File(parent, KEY_FILE_NAME + ".new");
        try (FileOutputStream output = new FileOutputStream(temp, false)) {
            output.write(keyBytes);
            output.getFD().sync();
        }
        // 0600 is an octal literal: read and write for the owner only.
        Os.chmod(temp.getAbsolutePath(), 0600);
        Files.move(
                temp.toPath(),
                current.toPath(),
                StandardCopyOption.ATOMIC_MOVE);
        Os.chmod(current.getAbsolutePath(), 0600);
        return new SecretKeySpec(keyBytes, KeyProperties.KEY_ALGORITHM_AES);
    }

    public final synchronized ArrayList loadProfiles() {
        ArrayList<SmbProfile> list = new ArrayList<>();
        String text = this.prefs.getString(NasProfileStore.KEY_PROFILES, null);
        if (text == null) {
            // Gives an empty list, not an exception, when nothing was ever saved or after
            // archiving.
            return list;
        }
        try {
            if (text.startsWith(VERSION_PREFIX)) {
                text = decryptEnvelope(text);
            } else {
                // Legacy values have no prefix. They are re-encrypted with the file key and
                // committed before parsing, so later loads take the v2 path.
                text = decryptLegacy(text);
                String envelope = encryptEnvelope(text);
                if (!this.prefs.edit().putString(NasProfileStore.KEY_PROFILES, envelope).commit()) {
                    throw new IllegalStateException("Cannot commit migrated NAS profiles");
                }
                Log.i(NasProfileStore.LOG_TAG, "NAS profiles migrated to reboot-stable app-private key");
            }
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(SmbProfile.fromJson(array.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            Log.e(NasProfileStore.LOG_TAG, "NAS profile decryption failed; encrypted data was preserved", e);
            throw new ProfileDecryptException(
                    "Saved NAS profiles cannot be decrypted. Re-enter the connection; existing encrypted data was preserved.",
                    e);
        }
    }

    /**
     * Serializes every profile, password included, and replaces the stored value with a fresh v2
     * envelope, creating the key file if it is missing.
     */
    public final void saveProfiles(ArrayList<SmbProfile> list)
            throws ErrnoException, IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONArray array = new JSONArray();
        Iterator<SmbProfile> it = list.iterator();
        while (it.hasNext()) {
            SmbProfile next = it.next();
            // The keys match those fromJson reads. With org.json a null field value drops the key,
            // and fromJson then reads it as "", or as "AUTO" for version.
            array.put(
                    new JSONObject()
                            .put("name", next.name)
                            .put("host", next.host)
                            .put("share", next.share)
                            .put("version", next.version)
                            .put("anonymous", next.anonymous)
                            .put("domain", next.domain)
                            .put("user", next.user)
                            .put("password", next.password));
        }
        // commit is synchronous, and a false result becomes an exception, so a failed save is
        // never silent.
        if (!prefs.edit().putString(KEY_PROFILES, encryptEnvelope(array.toString())).commit()) {
            throw new IllegalStateException("Cannot save NAS profiles");
        }
    }

    /**
     * Decrypts the older format, Base64 IV and ciphertext joined by a dot with no prefix, using
     * the Keystore secret key under KEY_ALIAS.
     */
    public static String decryptLegacy(String token)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String[] parts = token.split("\\.", 2);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid legacy NAS profile envelope");
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance has to be loaded, with null parameters, before any lookup.
        keyStore.load(null);
        // Checking the alias first gives a clear error instead of a null entry.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            throw new IllegalStateException("Legacy NAS profile key is missing");
        }
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, entry.getSecretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
        return new String(
                cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
