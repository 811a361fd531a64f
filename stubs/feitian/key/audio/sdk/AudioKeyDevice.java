/*
 * Stand-in for the key SDK's audio channel to the key, a device that can't be had: it opens only
 * when a wired headset (the key) is in the jack.
 */
package feitian.key.audio.sdk;

import android.content.Context;
import android.media.AudioManager;

public class AudioKeyDevice {

	public static boolean ENABLE_TOAST = true;

	public static void openDevice(Context context) throws AudioKeyExcep {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (!am.isWiredHeadsetOn()) {
			throw new AudioKeyExcep(-1);
		}
	}

	public static void closeDevice() {
		// The stand-in holds no audio channel, so there is nothing to close.
	}
}
