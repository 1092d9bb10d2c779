/*
 * Checks SdkProxy, the SFOnlineHelper entry points and UserSession under Robolectric. The first
 * test drives the login callbacks with and without a listener and checks that UserSession.user
 * follows success, failure and logout. The second checks that payExtended reports one failure to
 * its listener, that expand returns null, and that setRoleData logs a ClassNotFoundException.
 * heard records listener calls in order; both tests share the SdkProxy singleton, so a listener
 * set in one test stays in place for the other.
 */
package com.belsanex.cn.ganga.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.bratero.nzsgz.AppEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkProxyTest {
    private final List<String> heard = new ArrayList<String>();
    private final SdkProxy proxy = SdkProxy.getInstance();
    private final SFOnlineUser user = new SFOnlineUser(1, "ch", "cu", "name", "tok", "app");

    @Test
    public void loginCallbacksUpdateTheSessionAndReachTheListenerWhenOneIsSet() {
        // With no listener set, the callbacks must still update the session and must not throw.
        proxy.setLoginListener(null);
        proxy.onLoginSuccess(user, null);
        assertSame(user, UserSession.getInstance().user);
        proxy.onLogout(null);
        assertNull(UserSession.getInstance().user);

        proxy.setLoginListener(new SFOnlineLoginListener() {
            public void onLoginSuccess(SFOnlineUser u, Object obj) {
                heard.add("success " + u.getChannelUserId());
            }

            public void onLoginFailed(String msg, Object obj) {
                heard.add("failed " + msg);
            }

            public void onLogout(Object obj) {
                heard.add("logout");
            }
        });
        proxy.onLoginSuccess(user, null);
        assertSame(user, UserSession.getInstance().user);
        // A failed login clears the session just as a logout does.
        proxy.onLoginFailed("x", null);
        assertNull(UserSession.getInstance().user);
        proxy.onLoginSuccess(user, null);
        proxy.onLogout(null);
        assertNull(UserSession.getInstance().user);
        // Each success shows cu, the channel user id given to the SFOnlineUser built in the field,
        // and the entries appear in call order.
        assertEquals(Arrays.asList("success cu", "failed x", "success cu", "logout"), heard);
    }

    @Test
    public void payExtendedWithoutPayExtendFallsBackToPayByUnitExpandGivesNullAndRoleDataLogsWhyNoAdapterLoads() {
        Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        proxy.payExtended(activity, 600, "元宝", "item1", "1", 1, "order1", "url", new SFOnlinePayResultListener() {
            public void onSuccess(String message) {
                heard.add("success");
            }

            public void onFailed(String message) {
                heard.add("failed " + message);
            }

            public void onOderNo(String oderNo) {
            }
        });
        // The pay call ends in exactly one onFailed carrying "no charger", with no success.
        assertEquals(Arrays.asList("failed no charger"), heard);
        assertNull(proxy.expand(activity, "cmd", new HashMap<String, Object>()));

        SFOnlineHelper.setRoleData(activity, "r1", "name", "1", "2", "s2");
        // Picks the first setRoleData message logged under the sfwarning tag; the assertion then
        // expects it to name ClassNotFoundException.
        String log = ShadowLog.getLogsForTag("sfwarning").stream().map(l -> l.msg).filter(m -> m.startsWith("setRoleData e = ")).findFirst().orElse(null);
        assertTrue(log, log.contains("ClassNotFoundException"));
    }
}
