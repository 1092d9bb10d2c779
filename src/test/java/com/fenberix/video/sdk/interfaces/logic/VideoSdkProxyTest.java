/*
 * Checks that VideoSdkProxy still answers when its dynamically loaded SDK cannot be loaded: calls
 * return fixed defaults or only log. It also checks that DexLoader.extractDex copies an asset into
 * a folder once and afterwards leaves the copy alone.
 */
package com.fenberix.video.sdk.interfaces.logic;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.resource.DexLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoSdkProxyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void callsLogAndReturnDefaultsWhenTheSdkCannotLoad() {
        ConfigManager.getInstance().init(ctx);
        // Constructing the proxy makes it the static instance returned by getInstance. destroy
        // later clears that back to null.
        VideoSdkProxy proxy = new VideoSdkProxy(ctx, new Handler(Looper.getMainLooper()), "key", true, false);
        assertSame(proxy, VideoSdkProxy.getInstance());
        // With nothing loaded, calls give fixed defaults: true here, and null for reportVideo.
        assertTrue(proxy.isPausePlayAudio());
        assertNull(proxy.reportVideo((byte) 1));
        proxy.login("u1");
        // login returns nothing, so its failure shows only as this log message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("dynamic load login failure")));
        proxy.destroy();
        assertNull(VideoSdkProxy.getInstance());
    }

    @Test
    public void dexLoaderExtractsTheAssetOnceAndKeepsIt() throws Exception {
        // no SDK jar ships in the assets (a dex can't run here), so a shipped asset plays the jar
        String asset = "developer_config.properties";
        File dir = new File(ctx.getFilesDir(), "dex");
        DexLoader.extractDex(ctx, asset, dir.getPath());
        File extracted = new File(dir, asset);
        assertTrue(new String(Files.readAllBytes(extracted.toPath())).contains("U8_APPID"));
        // After the copy is overwritten, a second extract leaves "updated" in place. An existing
        // file is kept, not replaced from the asset.
        Files.write(extracted.toPath(), "updated".getBytes());
        DexLoader.extractDex(ctx, asset, dir.getPath());
        assertEquals("updated", new String(Files.readAllBytes(extracted.toPath())));
    }
}
