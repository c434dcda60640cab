package info.syvolix.steshmodifier;

import android.net.Uri;
import android.util.Base64;

import app.handlers.SystemTweaks;

import com.tananaev.adblib.AdbCrypto;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The installer's key import: written by the shell user, offered on the next ADB connection; nothing else passes. */
@RunWith(RobolectricTestRunner.class)
public class AdbKeyImportProviderTest {
    static final Uri KEY = Uri.parse("content://info.syvolix.steshmodifier.adbkey/key");
    AdbKeyImportProvider provider;

    @Before
    public void setUp() throws Exception {
        Box.start();
        provider = Robolectric.setupContentProvider(AdbKeyImportProvider.class, "info.syvolix.steshmodifier.adbkey");
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    @Test
    public void keyWrittenByTheShellIsTheOneTheNextConnectionOffers() throws Exception {
        assertEquals(0, SystemTweaks.runAdbShell(RuntimeEnvironment.getApplication(), "id").code);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT) + "-----END PRIVATE KEY-----\n";
        ShadowBinder.setCallingUid(2000);
        try (FileOutputStream output = new FileOutputStream(provider.openFile(KEY, "w").getFileDescriptor())) {
            output.write(pem.getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(0, SystemTweaks.runAdbShell(RuntimeEnvironment.getApplication(), "id").code);
        String offered = new String(AdbCrypto.loadAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP), pair).getAdbPublicKeyPayload(), StandardCharsets.US_ASCII).replace("\0", "");
        String[] accepted = Box.read("adb_keys").split("\n");
        assertEquals(2, accepted.length);
        assertEquals(offered, accepted[1]);
    }

    @Test
    public void readsAndOtherCallersAreRefused() throws Exception {
        ShadowBinder.setCallingUid(2000);
        try {
            provider.openFile(KEY, "r");
            fail("read allowed");
        } catch (FileNotFoundException refused) {
            assertEquals("Write-only key endpoint", refused.getMessage());
        }
        ShadowBinder.setCallingUid(10123);
        try {
            provider.openFile(KEY, "w");
            fail("app caller allowed");
        } catch (SecurityException refused) {
            assertTrue(refused.getMessage().contains("installer shell"));
        }
    }
}
