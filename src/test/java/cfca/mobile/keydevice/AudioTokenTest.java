package cfca.mobile.keydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.ft.key.audio.AudioKeyApi;
import com.ft.key.audio.KeyDeviceWrapper;

import feitian.key.audio.sdk.AudioKeyExcep;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioTokenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioKeyApi api;

	@After
	public void releaseAll() {
		// Only the plug-listener test sets api, so the other tests leave it null.
		if (api != null) {
			api.release();
		}
		// Tests that never call initAudioToken may leave no instance to release.
		if (AudioToken.getInstance() != null) {
			AudioToken.getInstance().Release();
		}
	}

	private void keyIn() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
	}

	private void plug(Integer state) {
		Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
		if (state != null) {
			intent.putExtra("state", state);
		}
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast now; without it, receivers would not have
		// run by the time the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsToken() throws Exception {
		// Before initAudioToken, moduelStart is expected to return 0.
		assertEquals(0, AudioToken.moduelStart());
		AudioToken.initAudioToken(app);
		assertNotNull(AudioToken.getInstance());
		assertEquals(app.getFilesDir().toString(), AudioToken.getFilesDir());
		assertEquals(0, KeyDeviceWrapper.IsDeviceMicSavePower());
	}

	@Test
	public void tellsWhetherKeyIsIn() throws Exception {
		AudioToken.initAudioToken(app);
		// The expected result is -1 with no headset reported and 0 once keyIn sets the flag.
		assertEquals(-1, AudioToken.isKeyPull());
		keyIn();
		assertEquals(0, AudioToken.isKeyPull());
	}

	@Test
	public void readsSerialWhileSessionIsOpen() throws Exception {
		AudioToken.initAudioToken(app);
		assertEquals(-1, AudioToken.moduelStart());
		keyIn();
		assertEquals(1, AudioToken.moduelStart());
		assertEquals("4654333030304B31", AudioToken.getInstance().getSn());
		AudioToken.moduelFinish();
		// After moduelFinish closes the session, reading the serial must fail.
		assertThrows(AudioKeyExcep.class, () -> AudioToken.getInstance().getSn());
	}

	@Test
	public void plugEventsReachListeners() throws Exception {
		keyIn();
		api = new AudioKeyApi(app);
		api.loadLib();
		api.init();
		List<String> heard = new ArrayList<String>();
		AudioKeyApi.HeadsetPlugListener listener = new AudioKeyApi.HeadsetPlugListener() {
			public void onPluged() {
				heard.add("in");
			}

			public void onUnpluged() {
				heard.add("out");
			}
		};
		api.addHeadsetPlugListener(listener);
		api.moduelStart();
		// A state of 1 should report "in", a broadcast with no state extra should report nothing,
		// and 0 should report "out", giving exactly two entries.
		plug(1);
		plug(null);
		plug(0);
		assertEquals(List.of("in", "out"), heard);
		assertThrows(AudioKeyExcep.class, () -> api.getSerialNo(0, 0));
		api.deleteHeadsetPlugListener(listener);
		// Once the listener is removed, a further plug event must not reach it, so the count stays
		// at 2.
		plug(1);
		assertEquals(2, heard.size());
	}

	@Test
	public void releaseEndsEventsAndCalls() throws Exception {
		AudioToken.initAudioToken(app);
		AudioToken token = AudioToken.getInstance();
		token.Release();
		// Release must unregister every receiver, and a later initAudioToken must register exactly
		// one again.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertThrows(RuntimeException.class, () -> token.getSn());
		// After Release, even a freshly built AudioKeyApi is expected to throw on a serial read.
		assertThrows(RuntimeException.class, () -> new AudioKeyApi(app).getSerialNo(0, 0));
		assertEquals(0, AudioToken.moduelStart());
		AudioToken.initAudioToken(app);
		assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
	}
}
