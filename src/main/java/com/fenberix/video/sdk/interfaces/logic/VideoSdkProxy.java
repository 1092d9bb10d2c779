/*
 * Wraps a video SDK that is loaded at run time from a dex file and exposes its operations as
 * ordinary Java methods. The first call to getOrLoadSdk builds a class loader through DexLoader,
 * creates the SDK class with the context, handler, key and two flags, and caches the object. The
 * constructor then replaces that object with whatever its getInstance method returns. Each public
 * forwarding method fetches the cached object, finds the target method by name and exact parameter
 * types, and calls it through reflection. Failures never reach the caller: each one is logged
 * under a single tag, and the method returns nothing, null or a default value.
 */
package com.fenberix.video.sdk.interfaces.logic;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.constant.VideoTroopsConstants;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.resource.DexLoader;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Keeps the constructor arguments so that a later lazy load can build the SDK with the same
 * values. The loaded object is held only as Object, so every call to it goes through reflection.
 */
public class VideoSdkProxy {
    /**
     * Set at the end of every constructor run, even when loading failed, and reset to null by
     * destroy.
     */
    private static VideoSdkProxy instance;
    private Context context;
    /**
     * Starts as null. After construction it holds the getInstance result, or the raw SDK object if
     * getInstance failed. It stays null if loading failed, and then the next forwarding call tries
     * the load again.
     */
    private Object sdkInstance;
    private Handler handler;
    private String sdkKey;
    private boolean enableFlagA;
    private boolean enableFlagB;
    /**
     * Assigned only in getOrLoadSdk, after the dex file has loaded.
     */
    private DexClassLoader dexClassLoader;
    /**
     * A zero-length array used only as a monitor. Because it is static, it serialises loading
     * across all proxies, even though each proxy caches its own sdkInstance.
     */
    private static final byte[] lock = new byte[0];
    private final String logTag = "FenberixLiveSdk";

    public VideoSdkProxy(Context context, Handler handler, String sdkKey, boolean enableFlagA,
            boolean enableFlagB) {
        this.context = context;
        this.handler = handler;
        this.sdkKey = sdkKey;
        this.enableFlagA = enableFlagA;
        this.enableFlagB = enableFlagB;
        // enableFlagB must already be assigned by this point, because getOrLoadSdk reads it from
        // the field rather than from a parameter.
        try {
            Object sdkInstance = getOrLoadSdk(context, handler, sdkKey, enableFlagA);
            // getDeclaredMethod sees only methods declared on the loaded class itself, not
            // inherited ones. If loading failed, sdkInstance is null, so getClass throws
            // NullPointerException, which the catch below logs.
            Method method = sdkInstance.getClass().getDeclaredMethod("getInstance");
            // Overwrites the field that getOrLoadSdk just set. Every later forwarding call
            // therefore targets the object returned here rather than the newly constructed one.
            this.sdkInstance = method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(logTag, "dynamic load getInstance failure." + "exception:" + e.getMessage());
        }
        // Published even when both steps above failed, so getInstance can return a proxy whose SDK
        // is unavailable.
        instance = this;
    }

    /**
     * Returns the most recently constructed proxy, or null before any construction or after
     * destroy.
     */
    public static VideoSdkProxy getInstance() {
        return instance;
    }
    
    /**
     * Returns the cached SDK object and creates it on first use. The arguments matter only for the
     * first successful load, and enableFlagB always comes from the field. On failure it logs and
     * returns null, and the field stays null so that a later call tries again.
     */
    public Object getOrLoadSdk(Context context, Handler handler, String sdkKey, boolean enableFlagA) {
        synchronized (lock) {
            // Checked inside the lock, so two threads racing on the same proxy create the SDK only
            // once.
            if (null == sdkInstance) {
                try {
                    // The jar name comes from a constant and the directory from the ConfigManager
                    // singleton. Any failure here, including a missing file, reaches the catch
                    // below.
                    dexClassLoader = DexLoader.loadDex(context, VideoTroopsConstants.jarFileName, ConfigManager.getInstance()
                            .getDexDir());
                    // The name must match the class packaged in that jar exactly, or loadClass
                    // throws ClassNotFoundException, which the catch logs.
                    Class<?> clazz = dexClassLoader.loadClass("com.fenberix.video.troops.sdk.VideoTroopsSdk");

                    // Needs a public constructor with exactly this parameter list, including the
                    // primitive booleans. getConstructor does not find non-public constructors.
                    Constructor<?> mConstructor = clazz.getConstructor(Context.class, Handler.class, String.class,
                            boolean.class, boolean.class);
                    // The two booleans are autoboxed for newInstance and unboxed again to match
                    // the primitive constructor parameters.
                    sdkInstance = mConstructor.newInstance(context, handler, sdkKey, enableFlagA, enableFlagB);
                } catch (Exception e) {
                    Log.e(logTag, "dynamic load getFenberixLiveSdk instance failure." + "exception:" + e.getMessage());
                }
            }
        }
        return sdkInstance;
    }
    
    /**
     * Forwards the size to the SDK method of the same name. As in every wrapper below, any lookup,
     * access or invocation failure is logged and swallowed.
     */
    public void setVideoSize(int width, int height) {
        try {
            // Each wrapper calls getOrLoadSdk first, so a proxy whose first load failed tries
            // again here. A null result then turns into a NullPointerException that the catch
            // handles.
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setVideoSize", int.class, int.class);
            method.invoke(sdkInstance, width, height);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setVideoSize failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Forwards to setNativeSurface_0 and passes the Surface and the three ints through unchanged.
     * setNativeSurface1 to setNativeSurface3 follow the same pattern for the _1 to _3 SDK methods.
     */
    public void setNativeSurface0(Surface target, int vew, int veh, int safv) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setNativeSurface_0", Surface.class, int.class, int.class, int.class);
            method.invoke(sdkInstance, target, vew, veh, safv);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setNativeSurface_0 failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Forwards the frame rate unchanged. No range check happens here, so any limits are left to
     * the SDK method.
     */
    public void setVideoFrameRate(int frameRate) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setVideoFrameRate", int.class);
            method.invoke(sdkInstance, frameRate);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setVideoFrameRate failure." + "exception:" + e.getMessage());
        }
    }

    /**
     * Hands the frame bytes and dimensions to the SDK. The same array reference is passed through
     * invoke, so changing it after this call may affect what the SDK reads.
     */
    public void uploadVideoData(byte[] data, int width, int height, int pixelLength) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("uploadVideoData", byte[].class, int.class, int.class, int.class);
            method.invoke(sdkInstance, data, width, height, pixelLength);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load uploadVideoData failure." + "exception:" + e.getMessage());
        }
    }

    /**
     * Passes the stream type straight through as a primitive int.
     */
    public void setAudioPlayStreamType(int streamType) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setAudioPlayStreamType", int.class);
            method.invoke(sdkInstance, streamType);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setAudioPlayStreamType failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Exposed as modeSetting but calls modeSettingReq. The lookup uses Byte.class, so it matches
     * only an SDK method declared with boxed Byte parameters, not primitive byte.
     */
    public void modeSetting(Byte mode, Byte operation) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("modeSettingReq", Byte.class, Byte.class);
            method.invoke(sdkInstance, mode, operation);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load modeSettingReq failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * The lookup uses raw List.class, and reflection does not check the Byte element type at run
     * time.
     */
    public void inviteUserVideo(String userId, String roomId, List<Byte> inviteUserIds) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("inviteUserVideo", String.class, String.class, List.class);
            method.invoke(sdkInstance, userId, roomId, inviteUserIds);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load inviteUserVideo failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * action and linkType are looked up as boxed Byte, so a null value is passed through to the
     * SDK unchanged.
     */
    public void inviteUserVideoResp(String userId, String roomId, Byte action, Byte linkType,
            String channelName) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("inviteUserVideoResp", String.class, String.class, Byte.class, Byte.class, String.class);
            method.invoke(sdkInstance, userId, roomId, action, linkType, channelName);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load inviteUserVideoResp failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Returns the String produced by the SDK method. It returns null when the call fails for any
     * reason, including a result that is not a String and fails the cast.
     */
    public String reportVideo(byte t) {
        String result;
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            // Uses primitive byte.class, unlike the Byte.class lookups elsewhere. invoke unboxes
            // the autoboxed argument to match.
            Method method = sdkInstance.getClass().getDeclaredMethod("reportVideo", byte.class);
            result = (String) method.invoke(sdkInstance, t);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load reportVideo failure." + "exception:" + e.getMessage());
            result = null;
        }
        return result;
    }
    
    /**
     * Calls videoStateNotifyReq, using the same boxed Byte lookup as the other Req wrappers.
     */
    public void videoStateNotifyReq(String userId, String roomId, Byte operation) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("videoStateNotifyReq", String.class, String.class, Byte.class);
            method.invoke(sdkInstance, userId, roomId, operation);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load videoStateNotifyReq failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Same pattern as setNativeSurface0, but calls setNativeSurface_1.
     */
    public void setNativeSurface1(Surface target, int vew, int veh, int safv) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setNativeSurface_1", Surface.class, int.class, int.class, int.class);
            method.invoke(sdkInstance, target, vew, veh, safv);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setNativeSurface_1 failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Resolves the boolean overload of setAutoMute. setAutoMuteId below resolves the String
     * overload of the same SDK method name.
     */
    public void setAutoMute(boolean isAutoMute) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setAutoMute", boolean.class);
            method.invoke(sdkInstance, isAutoMute);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setAutoMute failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Same pattern as setNativeSurface0, but calls setNativeSurface_2.
     */
    public void setNativeSurface2(Surface target, int vew, int veh, int safv) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setNativeSurface_2", Surface.class, int.class, int.class, int.class);
            method.invoke(sdkInstance, target, vew, veh, safv);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setNativeSurface_2 failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * One of three wrappers over SDK methods named login. The overload is chosen only by the
     * parameter types given to getDeclaredMethod, here Long, String and String.
     */
    public void loginWithIdentity(Long appId, String appKey, String userId) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("login", Long.class, String.class, String.class);
            method.invoke(sdkInstance, appId, appKey, userId);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load login failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls encoderBdRecordVoiceEvent. minSampleLen is looked up as boxed Integer while
     * voicePlayer is primitive long, so the SDK signature must mix them the same way.
     */
    public void encodeBdRecordVoice(byte[] data, Integer minSampleLen, long voicePlayer) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("encoderBdRecordVoiceEvent", byte[].class, Integer.class, long.class);
            method.invoke(sdkInstance, data, minSampleLen, voicePlayer);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load encoderBdRecordVoiceEvent failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Selects the login overload that takes String, boolean, byte and int.
     */
    public void loginWithOptions(String userId, boolean useBaidu, byte microphoneNeed, int recordTime) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("login", String.class, boolean.class, byte.class, int.class);
            method.invoke(sdkInstance, userId, useBaidu, microphoneNeed, recordTime);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load login failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Passes both delays as primitive ints, in the order given.
     */
    public void setAecEnableDelay(int enableDelay, int clientDelay) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setAecEnableDelay", int.class, int.class);
            method.invoke(sdkInstance, enableDelay, clientDelay);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setAecEnableDelay failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument SDK logout. The proxy keeps its cached SDK object and its static
     * instance.
     */
    public void logout() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("logout");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load logoutRoom failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Paired with isPausePlayAudio below, which calls the no-argument SDK method of that name.
     */
    public void setPausePlayAudio(boolean isPause) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setPausePlayAudio", boolean.class);
            method.invoke(sdkInstance, isPause);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendVoiceMessage failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Defaults to true, so a failed call reports audio as paused. If the SDK method returns null,
     * unboxing throws NullPointerException before the assignment, and the result stays true.
     */
    public boolean isPausePlayAudio() {
        boolean isPause = true;
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("isPausePlayAudio");
            isPause = (Boolean) method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendVoiceMessage failure." + "exception:" + e.getMessage());
        }
        return isPause;
    }
    
    /**
     * Selects the login overload that takes a single String.
     */
    public void login(String userId) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("login", String.class);
            method.invoke(sdkInstance, userId);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load login failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument unMute; mute further down is its counterpart.
     */
    public void unMute() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("unMute");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load unMute failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Same pattern as setNativeSurface0, but calls setNativeSurface_3.
     */
    public void setNativeSurface3(Surface target, int vew, int veh, int safv) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setNativeSurface_3", Surface.class, int.class, int.class, int.class);
            method.invoke(sdkInstance, target, vew, veh, safv);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setNativeSurface_3 failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument stopRecord. The proxy keeps no recording state, so it does not check
     * whether startRecord ran first.
     */
    public void stopRecord() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("stopRecord");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendVoiceMessage failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument startRecord and discards the return value of invoke.
     */
    public void startRecord() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("startRecord");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendVoiceMessage failure." + "exception:" + e.getMessage());
        } 
    }
    
    /**
     * Calls queryUserList with no arguments and discards the return value of invoke.
     */
    public void queryUserList() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("queryUserList");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load queryUserList failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Exposed as thirdPartyAuth but calls the SDK method thirdAuth, with a boxed Long as the first
     * parameter.
     */
    public void thirdPartyAuth(Long openToken, String oauthName, String oauthId,
            String extern, String accessToken) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("thirdAuth", Long.class, String.class, String.class, String.class, String.class);
            method.invoke(sdkInstance, openToken, oauthName, oauthId, extern, accessToken);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load thirdAuth failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument SDK mute.
     */
    public void mute() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("mute");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load mute failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Uses the same SDK method name as setAutoMute, but resolves it with a String parameter, so a
     * different overload runs.
     */
    public void setAutoMuteId(String userId) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("setAutoMute", String.class);
            method.invoke(sdkInstance, userId);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load setSendStateReq failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls queryBlackUserReq with a boxed Byte, so a null groupType is passed through as null.
     */
    public void queryBlackUser(Byte groupType) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("queryBlackUserReq", Byte.class);
            method.invoke(sdkInstance, groupType);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load queryBlackUserReq failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls loginBinding with two Strings followed by primitive boolean, byte and int parameters.
     */
    public void loginBinding(String openToken, String oauthType, boolean useBaidu, byte recordType,
            int recordTime) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("loginBinding", 
                    String.class, String.class, boolean.class, byte.class, int.class);
            method.invoke(sdkInstance, openToken, oauthType, useBaidu, recordType, recordTime);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load loginBinding failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument openRecognitionRecord. The proxy does not track whether recognition is
     * open.
     */
    public void openRecognitionRecord() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("openRecognitionRecord");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load openRecognitionRecord failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Calls the no-argument closeRecognitionRecord, the counterpart of openRecognitionRecord.
     */
    public void closeRecognitionRecord() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("closeRecognitionRecord");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load closeRecognitionRecord failure." + "exception:" + e.getMessage());
        }
    }

    /**
     * Forwards the byte array to sendPcmData.
     */
    public void sendPcmData(byte[] data) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("sendPcmData", byte[].class);
            // Wrapping the array in Object[] makes it the single argument. invoke would also take
            // it directly, because byte[] is not an Object[], but the explicit array leaves no
            // doubt.
            method.invoke(sdkInstance, new Object[] { data });
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendPcmData failure." + "exception:" + e.getMessage());
        }
    }

    /**
     * Resolves the three-parameter uploadVoiceMessage overload. uploadVoiceMessage(String) below
     * targets the one-parameter overload.
     */
    public void uploadVoice(String file, long duration, String hlMsg) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("uploadVoiceMessage", String.class, long.class,String.class);
            method.invoke(sdkInstance, file, duration, hlMsg);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendVoiceMessage failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Passes the three strings to sendTextMessage in the order given.
     */
    public void sendTextMessage(String userId, String roomId,String sendMsg) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("sendTextMessage", String.class, String.class, String.class);
            method.invoke(sdkInstance, userId, roomId, sendMsg);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load sendText failure." + "exception:" + e.getMessage());
        }
    }
    
    /**
     * Exposed as setMic but calls the SDK method named mic with the two ids.
     */
    public void setMic(String userId, String roomId) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("mic", String.class, String.class);
            method.invoke(sdkInstance, userId, roomId);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load logoutRoom failure." + "exception:" + e.getMessage());
        }
    }

    /**
     * Resolves the one-parameter uploadVoiceMessage overload.
     */
    public void uploadVoiceMessage(String file) {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("uploadVoiceMessage", String.class);
            method.invoke(sdkInstance, file);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load uploadVoiceMessage failure." + "exception:" + e.getMessage());
        }
    }

    /**
     * Calls onDestroy on the SDK, then clears the static instance. If nothing was loaded yet,
     * getOrLoadSdk first tries to load the SDK only to destroy it.
     */
    public void destroy() {
        try {
            Object sdkInstance = this.getOrLoadSdk(this.context, this.handler, this.sdkKey, this.enableFlagA);
            Method method = sdkInstance.getClass().getDeclaredMethod("onDestroy");
            method.invoke(sdkInstance);
        } catch (Exception e) {
            Log.e(this.logTag, "dynamic load onDestroy failure." + "exception:" + e.getMessage());
        }
        // Runs even when onDestroy failed, so getInstance returns null afterwards. This proxy's
        // own cached sdkInstance is not cleared.
        instance = null;
    }
}
