/*
 * Wraps a single Baidu VoiceRecognitionClient and forwards recognized text to FenberixVideoTroops,
 * optionally checking it against a target phrase. startVoiceRecognition lets the engine capture
 * audio itself and reports through clientVoiceStatusChangeListener. startRecord instead records
 * through BdAudioRecordService, whose onBdVoicePath callback starts the engine on a non-default
 * source and launches an AudioRecordThread on the recorded file. updateRecognitionResult and
 * dealResultJson send the text with the stored expand value, and the exact or fuzzy checks compare
 * it with the static wantParseTxt and report through OnVoiceSemanticParse.
 */
package com.fenberix.video.sdk.recognition;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.github.snowdream.android.util.Log;
import com.fenberix.video.sdk.FenberixVideoTroops;
import com.fenberix.video.sdk.interfaces.logic.VideoSdkProxy;
import com.fenberix.video.sdk.recognition.record.BdAudioRecordService;
import com.fenberix.video.sdk.recognition.record.BdAudioRecordService.BdRecordResultCallBack;
import com.fenberix.video.sdk.recognition.record.RecordFileUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionVoiceService implements BdRecordResultCallBack {

	/**
	 * Created lazily by getInstance and set back to null by realseRecognitionService.
	 */
	private static RecognitionVoiceService recognitionVoiceService;

	static final String TAG = RecognitionVoiceService.class.getSimpleName();

	/**
	 * Static and shared: false selects exact matching on raw text, true selects fuzzy matching
	 * over the "item" array.
	 */
	public static Boolean isSurpportFuzzyParse = false;

	/**
	 * Phrase the semantic checks compare against; equals is used, so matching is case- and
	 * whitespace-sensitive.
	 */
	public static String wantParseTxt = "";

	private BdAudioRecordService bdAudioRecordService;

	/**
	 * Created in onBdVoicePath when the engine starts successfully; stopped and cleared by
	 * stopRecordThread.
	 */
	private AudioRecordThread mAudioRecordThread;

	private ClientVoiceStatusChangeListener clientVoiceStatusChangeListener = new StatusChangeListenerImpl(this);

	private VoiceRecogDataListener myVoiceRecogListenerProvideData = new VoiceRecogDataListener(this);

	OnClientVoiceStatusChangeListener onClientVoiceStatusChangeListener;

	private OnVoiceSemanticParse onVoiceSemanticParse;

	/**
	 * Both semantic callbacks stay silent until setOnVoiceSemanticParse sets this to true.
	 */
	private Boolean isSetVoiceSemanticParse = false;

	VoiceRecognitionClient mASREngine;

	FenberixVideoTroops fenberixVideoTroops = FenberixVideoTroops.getInstance();

	private Context context;

	/**
	 * Passed unchanged to every sendBdTextMessage call; set by each start method, and set to null
	 * on the recorded-file path.
	 */
	private String expand = null;

	long startTime = 0;

	long endTime = 0;

	/**
	 * BdAudioRecordService gets this service as its callback, which is how onBdVoicePath is
	 * reached.
	 */
	private RecognitionVoiceService(Context context) {
		mASREngine = VoiceRecognitionClient.getInstance(context);
		mASREngine.setTokenApis("YOUR_API_KEY", "YOUR_SECRET_KEY");
		this.context = context;
		bdAudioRecordService = new BdAudioRecordService(context, this);
	}

	final void closeRecognitionRecord() {
		if (VideoSdkProxy.getInstance() != null) {
			VideoSdkProxy.getInstance().closeRecognitionRecord();
		}
	}

	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * instance whatever context they pass.
	 */
	public static RecognitionVoiceService getInstance(Context context) {
		if (null == recognitionVoiceService) {
			recognitionVoiceService = new RecognitionVoiceService(context);
			return recognitionVoiceService;
		}
		return recognitionVoiceService;
	}

	/**
	 * 功能描述： 打开录音设备的拾音功能<br>
	 */
	private void openRecognitionRecord() {
		if (VideoSdkProxy.getInstance() != null) {
			VideoSdkProxy.getInstance().openRecognitionRecord();
		}
	}

	/**
	 * When fuzzy matching is off, an exact raw_text match fires success and a mismatch fires
	 * nothing, unlike dealSureSemanticParse. When it is on, with wantParseTxt "open", items ["open
	 * door","open"] fire success, while a missing or empty array fires failure. Malformed JSON is
	 * only logged.
	 */
	final void dealResultJson(String resultJson) {
		if (TextUtils.isEmpty(resultJson)) {
			return;
		}
		try {
			JSONObject jsonResult = new JSONObject(resultJson);
			String josnResString = jsonResult.optString("json_res");
			JSONArray jsonArray = jsonResult.optJSONArray("item");
			if (!TextUtils.isEmpty(josnResString)) {
				JSONObject josnRes = new JSONObject(josnResString);
				if (josnRes != null) {
					String josnRes_rawText = josnRes.optString("raw_text", "");
					if (!isSurpportFuzzyParse && null != josnRes_rawText && null != wantParseTxt) {
						if (wantParseTxt.equals(josnRes_rawText)) {
							recognitionVoiceService.doOnVoiceSemanticParse_Success();
						}
					}
					// optString with a "" default never returns null, so raw_text is forwarded
					// even when it is empty.
					if (null != josnRes_rawText) {
						fenberixVideoTroops.sendBdTextMessage(josnRes_rawText, null, expand);
					}
				}
			}
			if (isSurpportFuzzyParse) {
				boolean isReturnResult = false;
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String itemResult = jsonArray.optString(i, "");
						if (wantParseTxt.equals(itemResult)) {
							isReturnResult = true;
						}
						Log.e(TAG, "结果是：" + itemResult);
					}
				}
				if (isReturnResult) {
					recognitionVoiceService.doOnVoiceSemanticParse_Success();
				} else {
					recognitionVoiceService.doOnVoiceSemanticParse_Fail();
				}
			}
		} catch (JSONException e1) {
			Log.w(TAG, e1);
		}
	}

	/**
	 * Recording is stopped before the engine is told speech has ended.
	 */
	private void speakFinishProvideData() {
		this.stopRecord();
		if (mASREngine != null) {
			mASREngine.speakFinish();
		}
	}

	/**
	 * Same configuration as startVoiceRecognition, except the engine uses a non-default audio
	 * source and the data listener, and pickup is not opened here. It returns the engine's code,
	 * or -1 when there is no engine.
	 */
	private int startRecordDataRecognition(Integer beginSoundId, Integer endSoundId, String expand) {
		this.expand = expand;
		ClientVoiceRecognitionConfig clientVoiceRecognitionConfig = new ClientVoiceRecognitionConfig();

		Config.CURRENT_PROP = 10005;
		clientVoiceRecognitionConfig.setProp(Config.CURRENT_PROP);
		clientVoiceRecognitionConfig.setLanguage(Config.getCurrentLanguage());

		clientVoiceRecognitionConfig.enableNLU();

		clientVoiceRecognitionConfig.enableVoicePower(Config.SHOW_VOL);

		// A null or 0 sound id disables that cue; the static Config flags are overwritten on every
		// start.
		if (beginSoundId != null && !beginSoundId.equals(0)) {
			Config.PLAY_START_SOUND = true;
		} else {
			Config.PLAY_START_SOUND = false;
		}
		if (endSoundId != null && !endSoundId.equals(0)) {
			Config.PLAY_END_SOUND = true;
		} else {
			Config.PLAY_END_SOUND = false;
		}

		if (Config.PLAY_START_SOUND) {// 播放开始录音提示音
			clientVoiceRecognitionConfig.enableBeginSoundEffect(beginSoundId);
		}
		if (Config.PLAY_END_SOUND) {// 播放停止录音提示音
			clientVoiceRecognitionConfig.enableEndSoundEffect(endSoundId);
		}

		// 8000 Hz sample rate.
		clientVoiceRecognitionConfig.setSampleRate(8000);
		clientVoiceRecognitionConfig.setUseDefaultAudioSource(false);
		if (mASREngine != null) {
			return mASREngine.startVoiceRecognition(myVoiceRecogListenerProvideData, clientVoiceRecognitionConfig);
		}
		return -1;
	}

	final void stopRecordThread() {
		if (null != mAudioRecordThread) {
			mAudioRecordThread.stopThread();
			mAudioRecordThread = null;
		}
	}

	/**
	 * 功能描述：更新语音识别内容 <br>
	 *
	 * @param results
	 */
	void updateRecognitionResult(Object results) {

		// A list of candidate lists is joined from each non-empty segment's first word, so
		// [[a,b],[],[c]] gives "ac". Any other list sends the string of its first element, and
		// null, empty or non-list input sends nothing.
		if (results != null && results instanceof List<?> && ((List<?>) results).size() > 0) {
			if (((List<?>) results).get(0) instanceof List<?>) {
				StringBuffer newResults = new StringBuffer();
				for (List<Candidate> entry : (List<List<Candidate>>) results) {
					if (entry != null && entry.size() > 0) {
						newResults.append(entry.get(0).getWord());

					}
				}
				fenberixVideoTroops.sendBdTextMessage(newResults.toString(), null, expand);
			} else {
				fenberixVideoTroops.sendBdTextMessage(((List<String>) results).get(0).toString(), null, expand);
			}
		}
	}

	/**
	 * 功能描述：处理大体模糊语义分析 <br>
	 *
	 * @param jsonArray
	 */
	public void dealFuzzySemanticParse(JSONArray jsonArray) {
		// Any item equal to wantParseTxt means success; no match, a null array or an empty array
		// means failure.
		if (isSurpportFuzzyParse) {
			boolean isReturnResult = false;
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String itemResult = jsonArray.optString(i, "");
					if (wantParseTxt.equals(itemResult)) {
						isReturnResult = true;
					}
					Log.e(TAG, "结果是：" + itemResult);
				}
			}
			if (isReturnResult) {
				recognitionVoiceService.doOnVoiceSemanticParse_Success();
			} else {
				recognitionVoiceService.doOnVoiceSemanticParse_Fail();
			}
		}
	}

	/**
	 * 功能描述：处理精确语义分析 <br>
	 *
	 */
	public void dealSureSemanticParse(String semanticParse) {
		// Does nothing when fuzzy matching is on or either string is null; otherwise reports
		// exactly one of success or failure.
		if (!isSurpportFuzzyParse && null != semanticParse && null != wantParseTxt) {
			if (wantParseTxt.equals(semanticParse)) {
				doOnVoiceSemanticParse_Success();
			} else {
				doOnVoiceSemanticParse_Fail();
			}
		}
	}

	/**
	 * 功能描述：处理语义化错误回调 <br>
	 */
	public void doOnVoiceSemanticParse_Fail() {
		if (onVoiceSemanticParse != null && isSetVoiceSemanticParse) {
			onVoiceSemanticParse.resultVoiceSemanticParse(false);
		}
	}

	/**
	 * 功能描述：处理语义化成功回调 <br>
	 */
	public void doOnVoiceSemanticParse_Success() {
		if (onVoiceSemanticParse != null && isSetVoiceSemanticParse) {
			onVoiceSemanticParse.resultVoiceSemanticParse(true);
		}
	}

	/***
	 * 功能描述 提供的录音数据 <br>
	 */
	public void feedAudioBuffer(byte[] buffer, int offset, int length) {
		if (mASREngine != null) {
			mASREngine.feedAudioBuffer(buffer, offset, length);
		}
	}

	/****
	 * 功能描述： 得到实时音量值<br>
	 *
	 */
	public int getCurrentVoiceLevelMeter() {
		if (mASREngine != null) {
			// The level is truncated to int, and the method returns 0 when there is no engine.
			return (int) mASREngine.getCurrentDBLevelMeter();
		}
		return 0;
	}

	@Override
	/****
	 * 功能描述： 得到实时位百度返回的录音路径<br>
	 *
	 */
	public void onBdVoicePath(String filePath) {
		// A path to a missing file is ignored. An engine start code of 0 launches the reading
		// thread; any other code ends the session immediately through speakFinishProvideData.
		if (RecordFileUtil.isExistFile(filePath)) {
			int startReg = startRecordDataRecognition(null, null, null);
			if (startReg != 0){
				speakFinishProvideData();
			}else{
				mAudioRecordThread = new AudioRecordThread(this,filePath);
				mAudioRecordThread.start();
			}
		}
	}

	/****
	 * 功能描述： 销毁语音识别服务<br>
	 */
	public void realseRecognitionService() {
		// Releases the shared engine and clears the singleton, so the next getInstance builds a
		// new service; wantParseTxt keeps its value.
		VoiceRecognitionClient.releaseInstance();

		isSurpportFuzzyParse = false;

		if (null != recognitionVoiceService) {
			recognitionVoiceService = null;
		}
		if (null != fenberixVideoTroops) {
			fenberixVideoTroops.onBdErrorReset();
		}
	}

	public void setOnClientVoiceStatusChangeListener(OnClientVoiceStatusChangeListener onClientVoiceStatusChangeListener) {
		this.onClientVoiceStatusChangeListener = onClientVoiceStatusChangeListener;
	}

	/*****
	 * 功能描述：设置是否精确或模糊语义化分析 <br>
	 *
	 */
	public void setOnVoiceSemanticParse(String wantParseTxt, Boolean isSurpportFuzzyParse, OnVoiceSemanticParse onVoiceSemanticParse) {
		// Writes the static fields, so the match settings apply to whichever instance is current.
		this.isSetVoiceSemanticParse = true;
		RecognitionVoiceService.isSurpportFuzzyParse = isSurpportFuzzyParse;
		RecognitionVoiceService.wantParseTxt = wantParseTxt;
		this.onVoiceSemanticParse = onVoiceSemanticParse;
	}

	/**
	 * 功能描述： 设置用户松开说话<br>
	 *
	 */
	public void speakFinish() {
		if (mASREngine != null) {
			mASREngine.speakFinish();
		}
	}

	/**
	 * 功能描述 开始录音 <br>
	 *
	 */
	public void startRecord(AudioRecordListener audioRecordListener) {
		// Recording finishes asynchronously; the file path comes back through onBdVoicePath.
		openRecognitionRecord();
		bdAudioRecordService.startRecord(audioRecordListener);
	}

	/**
	 * 功能描述：开始语音识别服务 <br>
	 *
	 * @return
	 */
	public int startVoiceRecognition(Integer beginSoundId, Integer endSoundId, String expand) {
		openRecognitionRecord();
		this.expand = expand;
		ClientVoiceRecognitionConfig clientVoiceRecognitionConfig = new ClientVoiceRecognitionConfig();

		Config.CURRENT_PROP = 10005;
		clientVoiceRecognitionConfig.setProp(Config.CURRENT_PROP);
		clientVoiceRecognitionConfig.setLanguage(Config.getCurrentLanguage());

		clientVoiceRecognitionConfig.enableNLU();

		clientVoiceRecognitionConfig.enableVoicePower(Config.SHOW_VOL);

		if (beginSoundId != null && !beginSoundId.equals(0)) {
			Config.PLAY_START_SOUND = true;
		} else {
			Config.PLAY_START_SOUND = false;
		}
		if (endSoundId != null && !endSoundId.equals(0)) {
			Config.PLAY_END_SOUND = true;
		} else {
			Config.PLAY_END_SOUND = false;
		}

		if (Config.PLAY_START_SOUND) {// 播放开始录音提示音
			clientVoiceRecognitionConfig.enableBeginSoundEffect(beginSoundId);
		}
		if (Config.PLAY_END_SOUND) {// 播放停止录音提示音
			clientVoiceRecognitionConfig.enableEndSoundEffect(endSoundId);
		}

		clientVoiceRecognitionConfig.setSampleRate(8000);
		// Unlike the recorded-file path, the engine captures microphone audio itself here.
		clientVoiceRecognitionConfig.setUseDefaultAudioSource(true);
		if (mASREngine != null) {
			return mASREngine.startVoiceRecognition(clientVoiceStatusChangeListener, clientVoiceRecognitionConfig);
		}
		return -1;
	}

	/**
	 * 功能描述：停止录音 <br>
	 *
	 */
	public void stopRecord() {
		// Stops the recorder and closes pickup but leaves any AudioRecordThread running;
		// stopRecordThread handles that.
		bdAudioRecordService.stopRecord();
		// 停止拾取声音
		closeRecognitionRecord();
	}

	/**
	 * 功能描述：停止语音识别服务 <br>
	 *
	 */
	public void stopVoiceRecognition() {
		if (mASREngine != null) {
			mASREngine.stopVoiceRecognition();
		}
	}
}
