/*
 * Computes the MD5 of the file at a given path and returns it as a 32-character lowercase hex
 * string. It returns null when the path is missing, not a regular file, unreadable or reading
 * fails, and logs each case through Deb. call memory-maps the whole file read-only and hands the
 * buffer to getMD5, which digests it and hex-encodes the result.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Function implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject asString = null;
        try {
            File file = new File(args[0].getAsString());
            if (!file.exists()) {
                Deb.e("md5", "文件不存在！");
            } else if (!file.isFile()) {
                Deb.e("md5", "不是文件！");
            } else if (!file.canRead()) {
                Deb.e("md5", "无法读取文件！");
            } else {
                FileInputStream fileInputStream = new FileInputStream(file);
                MappedByteBuffer mappedFile;
                try {
                    mappedFile = fileInputStream.getChannel().map(
                            FileChannel.MapMode.READ_ONLY, 0, file.length());
                } finally {
                    // Closing the stream does not undo the mapping, because a MappedByteBuffer
                    // stays valid after its channel is closed, so the digest below still reads the
                    // file.
                    fileInputStream.close();
                }
                asString = FREObject.newObject(getMD5(mappedFile));
            }
        } catch (Exception e) {
            Deb.e("md5", e.toString());
        }
        return asString;
    }

    private static String getMD5(ByteBuffer byteBuffer) {
        String md5 = null;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(byteBuffer);
            byte[] md = mDigest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte digestByte = md[i];
                // The byte widens to a sign-extended int, so the mask keeps only the high nibble:
                // byte 0xA3 gives 'a' here and '3' on the next line, two characters per digest
                // byte.
                str[k++] = hexDigits[digestByte >>> 4 & 0xf];
                str[k++] = hexDigits[digestByte & 0xf];
            }
            md5 = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

}
