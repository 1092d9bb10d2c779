/*
 * Tests FileUtil's MD5, write, read and delete helpers, its choice of a free temp-file name, and
 * SignatureUtil's reading of APK signer certificates. Every file lives in a JUnit temporary
 * folder. The signature test builds its own signed archive with the JDK's keytool and jarsigner.
 */
package com.fenberix.video.sdk.interfaces.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5WriteReadAndDelete() throws Exception {
        // The standard MD5 test vector for "abc", as lowercase hex. A null input gives an empty
        // string rather than throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.md5("abc"));
        assertEquals("", FileUtil.md5(null));
        // a/b does not exist yet, so writeFileToDir has to create the missing parent folders.
        String dir = new File(tmp.getRoot(), "a/b").getPath();
        assertTrue(FileUtil.writeFileToDir(dir, "f.bin", new byte[] {7, 8}));
        assertArrayEquals(new byte[] {7, 8}, FileUtil.readFile(dir, "f.bin"));
        assertNull(FileUtil.readFile(dir, "none"));
        // A path naming the folder, which still holds f.bin, returns false. Deleting the file's
        // own path then succeeds.
        assertFalse(FileUtil.deleteFile(dir));
        assertTrue(FileUtil.deleteFile(dir + "/f.bin"));
        assertFalse(new File(dir, "f.bin").exists());
        // Deleting a file that is already gone, or a null path, still reports true.
        assertTrue(FileUtil.deleteFile(dir + "/f.bin"));
        assertTrue(FileUtil.deleteFile(null));
    }

    @Test(timeout = 10000)
    public void tempFileTakesTheNextFreeName() throws Exception {
        File taken = tmp.newFile("v.amr");
        // v.amr is already taken, so the returned file must have another name. The 10 s timeout
        // fails the test if no free name is ever found.
        File made = FileUtil.createTempFile("v", ".amr", tmp.getRoot());
        assertNotEquals(taken, made);
        assertTrue(made.exists());
    }

    @Test
    public void signaturesAreTheSignersCertificates() throws Exception {
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes());
        }
        // A zip with no signature entries yields an empty list.
        assertTrue(SignatureUtil.getApkSignatures(apk).isEmpty());

        File ks = new File(tmp.getRoot(), "test.p12");
        File signed = new File(tmp.getRoot(), "signed.apk");
        Files.copy(apk.toPath(), signed.toPath());
        String bin = System.getProperty("java.home") + "/bin/";
        run(bin + "keytool", "-genkeypair", "-keystore", ks.getPath(), "-storepass", "secret", "-alias", "game",
                "-dname", "CN=game", "-keyalg", "EC", "-validity", "30");
        // Signs only the copy with the alias "game" key, leaving the unsigned archive for the
        // check above.
        run(bin + "jarsigner", "-keystore", ks.getPath(), "-storepass", "secret", signed.getPath(), "game");

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        // The expected entry is the signer certificate's DER encoding in hex, with one list item
        // per signer.
        String cert = HexFormat.of().formatHex(store.getCertificate("game").getEncoded());
        assertEquals(List.of(cert), SignatureUtil.getApkSignatures(signed));
    }

    private static void run(String... command) throws Exception {
        // Any nonzero exit code from keytool or jarsigner fails the test. waitFor blocks until the
        // tool has ended.
        assertEquals(0, new ProcessBuilder(command).start().waitFor());
    }
}
