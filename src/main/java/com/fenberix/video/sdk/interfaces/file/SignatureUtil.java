/*
 * Extracts the signing certificates of an APK or other jar as lowercase hex strings.
 * getApkSignatures opens the archive, looks up AndroidManifest.xml and hands it to
 * readCertificates. That method drains the entry's stream before calling JarEntry.getCertificates,
 * because the jar verifier only attaches certificates once the entry has been read to the end.
 * Each certificate's encoding is then hex-converted and collected.
 */
package com.fenberix.video.sdk.interfaces.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtil {
    private static String toHexString(byte[] b) {
        int digital;  
        char[] data = new char[b.length * 2];  
       
        for (int i = 0; i < b.length; i++) {
            byte b0 = b[i];  
            // Each byte is split into high and low nibbles, with 0-9 mapped to '0'-'9' and 10-15
            // to 'a'-'f'; for example, 0x3C gives "3c". The & 0x000F drops the sign bits that
            // shifting a negative byte brings in.
            digital = (b0 >> 4) & 0x000F;  
            data[i * 2] = (char) (digital >= 10 ? 'a' + digital - 10 : '0' + digital);  
            digital = b0 & 0x000F;  
            data[i * 2 + 1] = (char) (digital >= 10 ? 'a' + digital - 10 : '0' + digital);  
        }
         
        return new String(data);  
    }
    
    /**
     * Returns an empty list on any failure or unsigned manifest; the list holds full certificate
     * encodings in hex.
     */
    public static List<String> getApkSignatures(File file) {
        List<String> signatures = new ArrayList<String>();
        try {
            JarFile jarFile = new JarFile(file);
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            final int BUFFER_SIZE = (8 * 1024);
            Certificate[] certs = readCertificates(jarFile, je, new byte[BUFFER_SIZE]);
            // Null certificates, as from an unsigned entry, fall through to the empty list.
            if (certs != null) {
                for (Certificate c : certs) {
                    byte[] signature = c.getEncoded();
                    signatures.add(toHexString(signature));
                }
                return signatures;
            }
        } catch (Exception e) {
        }
        return signatures;
    }
    
    private static Certificate[] readCertificates(final JarFile jarFile, final JarEntry je, final byte[] readBuffer) {
        Certificate[] certs = null;
        try {
            final InputStream is = jarFile.getInputStream(je);
            // The bytes are discarded; reading to end of stream is what triggers verification of
            // the entry.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            certs = je != null ? je.getCertificates() : null;
        } catch (final IOException e) {
        }
        return certs;
    }
}
