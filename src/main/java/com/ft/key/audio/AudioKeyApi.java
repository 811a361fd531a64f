/*
 * Drives the native key library. loadLib loads the shared library once per process, and init calls
 * the native Initialize and registers a single headset-plug receiver. moduelStart and moduelFinish
 * bracket a session that also opens and closes AudioKeyDevice. getSerialNo reads the serial
 * through the native call and returns it as hex, but only after init has succeeded. The receiver
 * and isLibLoaded are static and shared by every instance, and the receiver forwards plug events
 * to the listeners of the instance that registered it.
 */
package com.ft.key.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cfca.mobile.keydevice.AudioToken;

import com.ft.debug.D;

import feitian.key.audio.sdk.AudioKeyDevice;
import feitian.key.audio.sdk.AudioKeyExcep;

import ft.mobile.bank.utils.FTOneKeyTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioKeyApi {
	
	public static boolean isLibLoaded = false;
	
	/**
	 * Static, so init registers a receiver only when none exists; release clears it so the next
	 * init registers again.
	 */
	private static BroadcastReceiver receiver;
	private boolean isInitialized = false;
	private boolean isSessionOpen = false;
	private Context mContext;
	private Context mAppContext;
	private List<HeadsetPlugListener> mListeners;
	private static boolean LOG_AUDIO_COMM = false;
	
	private static class HeadsetPlugBR extends BroadcastReceiver {

		private AudioKeyApi api;

		public HeadsetPlugBR(AudioKeyApi api) {
			this.api = api;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			log("BroadcastReceiver.onReceive() - enter");
			if (api == null) {
				return;
			}
			
			// Headset-plug broadcasts carry "state": 0 means unplugged and 1 means plugged, and
			// any other value is ignored.
			if (intent.hasExtra("state")){
				int state = intent.getIntExtra("state", 0);
				if (state == 0) {
					log("BroadcastReceiver.onReceive() - key out");
					
					// On unplug the device is closed and the native state is reset before
					// listeners are told.
					api.cancel();
					api.reset();
					
					log("mListeners.size() = " + api.mListeners.size());
					for (HeadsetPlugListener l : api.mListeners) {
						l.onUnpluged();
					}					
				} else if (state == 1) {
					log("BroadcastReceiver.onReceive() - key in");
					
					log("mListeners.size() = " + api.mListeners.size());
					for (HeadsetPlugListener l : api.mListeners) {
						l.onPluged();
					}
				}
			}
		}

	}
	
	public interface HeadsetPlugListener {
		public void onPluged();
		public void onUnpluged();
	}
	
	public AudioKeyApi(Context context) {
		mContext = context;
		mAppContext = context.getApplicationContext();
		mListeners = new ArrayList<HeadsetPlugListener>();
		AudioKeyDevice.ENABLE_TOAST = false;
	}
	
	/**
	 * 加载so库，应该在 init() 方法前调用
	 */
	public void loadLib() {
		if (!isLibLoaded) {
			String libDir;
			
			// The private "ftlib" directory is used only when TEST_AS_LOCAL_APP is false.
			libDir = mContext.getDir("ftlib", Context.MODE_PRIVATE).getAbsolutePath();
			
			try {
				if(AudioToken.TEST_AS_LOCAL_APP){
					System.loadLibrary("audiopass_api");
				}else{
					System.load(libDir + File.separator + "libAudioKeyApi.so");
				}
				isLibLoaded = true;
			} catch (Exception | UnsatisfiedLinkError e) {
				isLibLoaded = false;
				e.printStackTrace();
				System.out.println("libraries file could not found!");
			}
		}
	}
	
	public int init()  throws AudioKeyExcep{
		log("init() -- enter");
		// The receiver is registered whatever Initialize returns; only a result of 0 marks the API
		// initialized, and the code is returned as is.
		int r = KeyDeviceWrapper.Initialize();
		
		//注册监听器
		if (receiver == null) {
			log("init() -- registerReceiver");
			
			receiver = new HeadsetPlugBR(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			mAppContext.registerReceiver(receiver, filter);
		}
		
		if (r == 0) {
			this.isInitialized = true;
		}
		
		return r;
	}
	
	public void release() {
		log("release() - enter");
		if (receiver != null) {
			mAppContext.unregisterReceiver(receiver);
			receiver = null;
		}
		this.isInitialized = false;
	}
	
	public void addHeadsetPlugListener(HeadsetPlugListener l) {
		if (l != null) {
            // Null and duplicate listeners are skipped, so each listener is notified once per
            // event.
            if (!mListeners.contains(l)) {
        		log("addHeadsetPlugListener()");
                mListeners.add(l);
            }
        }
	}

	public void deleteHeadsetPlugListener(HeadsetPlugListener l) {
		log("deleteHeadsetPlugListener()");
		mListeners.remove(l);
	}
	
	public void cancel() {
		AudioKeyDevice.closeDevice();
	}
	
	public void reset() {
		KeyDeviceWrapper.Reset();
	}
	
	private static void log(String msg) {
		D.d(LOG_AUDIO_COMM, "AudioKeyApi", msg);
	}

	public void moduelStart() throws AudioKeyExcep {
		KeyDeviceWrapper.ModuelStart();
		AudioKeyDevice.openDevice(mAppContext);
		isSessionOpen = true;
	}
	
	public void moduelFinish() {
		KeyDeviceWrapper.ModuelFinish();
		isSessionOpen = false;
		AudioKeyDevice.closeDevice();
	}

	private void checkEnv() {
		if (!isInitialized) {
			throw new RuntimeException("Api is not initialized.");
		}
	}
	
	public String getSerialNo(int flag, int bankId) throws AudioKeyExcep {
		checkEnv();
		
		// The native call gets a 64-byte buffer and reports the used length in len[0], and only
		// that many bytes are converted to hex.
		byte []sn = new byte[64];
		int []len = new int[1];
		
		int r = KeyDeviceWrapper.GetDeviceSerial(flag, sn, len, bankId);
		if (r == 0) {
			return FTOneKeyTools.Bytes2HexString(sn, len[0]);
		} else {
			// Any nonzero native result is thrown as an AudioKeyExcep carrying that code.
			throw new AudioKeyExcep(r);
		}
	}
}
