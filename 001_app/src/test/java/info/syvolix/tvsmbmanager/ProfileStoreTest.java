/*
 * Robolectric tests of SmbProfile.toSmbUrl and NasProfileStore. They check how the URL is joined,
 * and that saved profiles come back intact while the stored text hides the password. They also
 * check that profiles sealed under a legacy key-store key are read and rewritten in the current
 * format. For that case, an in-memory key store is registered under the AndroidKeyStore name for
 * the duration of the test.
 */
package info.syvolix.tvsmbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.nas.NasProfileStore;
import app.nas.SmbProfile;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the saved shares rest on: the URL, the encrypted store, the legacy key's migration. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {
    /**
     * All eight fields, so one equals check compares whole profiles.
     */
    private static List<Object> fields(SmbProfile p) {
        return Arrays.asList(p.name, p.host, p.share, p.version, p.anonymous, p.domain, p.user, p.password);
    }

    @Test
    public void urlHasOneSeparatorOnEachSideAndAnEmptyShareIsTheServerRoot() {
        assertEquals("smb://nas:1445/media/", new SmbProfile("", "smb://nas:1445//", "//media/", "AUTO", false, "", "", "").toSmbUrl());
        assertEquals("smb://nas/", new SmbProfile("", "nas", "", "AUTO", false, "", "", "").toSmbUrl());
    }

    @Test
    public void profilesRoundTripEncryptedUnderTheKeyFile() throws Exception {
        NasProfileStore store = new NasProfileStore(RuntimeEnvironment.getApplication());
        SmbProfile profile = new SmbProfile("n", "h:1", "s", "SMB3", false, "d", "u", "secret-pass");
        store.saveProfiles(new ArrayList<>(Arrays.asList(profile)));
        // The stored text starts with "v2." and must not hold the password in plain form; the key
        // file is 32 bytes.
        String stored = store.prefs.getString("profiles", "");
        assertTrue(stored.startsWith("v2."));
        assertFalse(stored.contains("secret-pass"));
        assertEquals(32, store.keyFile.length());
        assertEquals(fields(profile), fields((SmbProfile) store.loadProfiles().get(0)));
    }

    @Test
    public void legacyKeystoreProfilesMigrateToTheKeyFile() throws Exception {
        // The legacy key sits under the alias "tv_smb_profiles" in LegacyKeys, which the provider
        // below serves as the "AndroidKeyStore" key store type.
        SecretKey legacy = KeyGenerator.getInstance("AES").generateKey();
        LegacyKeys.KEYS.put("tv_smb_profiles", legacy);
        Provider provider = new Provider("AndroidKeyStore", "1", "test stand-in for the platform key store") { };
        provider.put("KeyStore.AndroidKeyStore", LegacyKeys.class.getName());
        Security.addProvider(provider);
        try {
            // The old format: GCM under the legacy key, stored as Base64 IV, a dot, then Base64
            // ciphertext, with no "v2." prefix. The JSON holds only host and share.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, legacy);
            byte[] sealed = cipher.doFinal("[{\"host\":\"old\",\"share\":\"media\"}]".getBytes(StandardCharsets.UTF_8));
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nas", Context.MODE_PRIVATE);
            prefs.edit().putString("profiles", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + "." + Base64.encodeToString(sealed, Base64.NO_WRAP)).commit();

            NasProfileStore store = new NasProfileStore(RuntimeEnvironment.getApplication());
            // Loading reads the legacy text and rewrites it with the "v2." prefix. After the
            // legacy key is cleared, a second load still works and gives the default version
            // "AUTO", which the old JSON lacked.
            assertEquals("smb://old/media/", ((SmbProfile) store.loadProfiles().get(0)).toSmbUrl());
            assertTrue(prefs.getString("profiles", "").startsWith("v2."));
            LegacyKeys.KEYS.clear();
            assertEquals("AUTO", ((SmbProfile) store.loadProfiles().get(0)).version);
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /** Test stand-in for the AndroidKeyStore that held the legacy key: keys in memory. */
    public static final class LegacyKeys extends KeyStoreSpi {
        /**
         * Static, so every instance the provider creates shares it and the test can seed and clear
         * it. Load and store do nothing, and raw-byte keys and certificate entries are refused.
         */
        static final Map<String, Key> KEYS = new HashMap<>();
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) { return new KeyStore.SecretKeyEntry((SecretKey) KEYS.get(alias)); }
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
