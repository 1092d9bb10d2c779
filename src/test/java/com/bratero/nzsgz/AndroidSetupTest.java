/*
 * Checks under Robolectric that the app has package com.bratero.nzsgz, version name 1.3.8 and a
 * developer_config.properties asset holding U8_APPID, and that GetVersionCode.main prints that
 * same version name.
 */
package com.bratero.nzsgz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSetupTest {

    @Test
    public void appComesFromTheAaptBuiltApk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("com.bratero.nzsgz", app.getPackageName());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals("1.3.8", info.versionName);

        Properties params = new Properties();
        InputStream in = app.getAssets().open("developer_config.properties");
        params.load(in);
        in.close();
        assertTrue(params.containsKey("U8_APPID"));
    }

    @Test
    public void getVersionCodePrintsTheVersionName() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture what main prints; the finally block
        // restores the real stream even if main throws, so later output still goes to the console.
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops surrounding whitespace such as a trailing line break.
        assertEquals("1.3.8", printed.toString().trim());
    }
}
