/*
 * Keeps one AudioKeyApi in a process-wide singleton: initAudioToken builds it, which loads the
 * native library and initializes it, and the static helpers forward to it only while it exists.
 * Release drops the instance, so the next initAudioToken builds a fresh one. isKeyPull reads
 * headset state through the context saved by the most recent construction.
 */
package cfca.mobile.keydevice;

import android.content.Context;
import android.media.AudioManager;

import com.ft.key.audio.AudioKeyApi;

import feitian.key.audio.sdk.AudioKeyExcep;

public class AudioToken {

	private static AudioToken instance = null;
	private static String filePath = null;
	private AudioKeyApi mAudioKeyApi;
	private static Context mContext;
	public static boolean TEST_AS_LOCAL_APP = true;
	private static AudioManager am = null;
	
	/**
	 * Only the first successful call, or the first after Release(), creates the instance, and later
	 * contexts are ignored. If the constructor throws, instance stays null and a later call tries
	 * again.
	 */
	public static synchronized void initAudioToken(Context context) throws AudioKeyExcep {
		if (instance == null) {
			instance = new AudioToken(context);
		}
	}

	public static synchronized AudioToken getInstance() {
		return instance;
	}

	private AudioToken(Context context) throws AudioKeyExcep {
		mContext = context;
		// filePath is static, so getFilesDir keeps returning it even after Release.
		filePath = mContext.getFilesDir().toString();
		initPlugin(mContext);
		if(TEST_AS_LOCAL_APP){
			return;
		}
	}
	
	public static String getFilesDir(){
		if (filePath != null) {
			return filePath;
		}
		return null;
	}
	
	/**
	 * 1.初始化
	 */
	private boolean initPlugin(Context c) throws AudioKeyExcep {
		mAudioKeyApi = new AudioKeyApi(c);
		mAudioKeyApi.loadLib();
		mAudioKeyApi.init();
		return true;
	}
	
	/**
	 * 2.获取序列号
	 * @throws AudioKeyExcep 
	 */
	public String getSn() throws AudioKeyExcep{
		return mAudioKeyApi.getSerialNo(0, 0);
	}
	
	/**
	 * 3.开启模块
	 */

	public static int moduelStart(){
		int ret = 0;
		if (instance != null) {
			try {
				instance.ModuelStart();
				ret = 1;
			} catch (AudioKeyExcep e) {
				e.printStackTrace();
				ret = -1;
			}
		}
		return ret;
	}

	public void ModuelStart() throws AudioKeyExcep {
		mAudioKeyApi.moduelStart();
	}
	
	public void ModuelFinish() {
		mAudioKeyApi.moduelFinish();
	}
	
	public static void moduelFinish() {
		if (instance != null) {
			instance.ModuelFinish();
		} 
	}
	
	
	/**
	 * Releases the device API and clears the singleton, while mContext and filePath keep their
	 * values.
	 */
	public void Release(){
		mAudioKeyApi.release();
		instance = null;
	}
	
	/**
	 * 测试key是否在位
	 */
	public static int isKeyPull(){
		int wRet = 0;
		am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
    	if (!am.isWiredHeadsetOn()) {
		wRet = -1;
		}
    	return wRet;
	}
	
}
