/*
 * Stand-in for the key's native library (libaudiopass_api.so), which can't be had. It keeps the
 * key's state: initialised, and whether a session is open. The key's serial number is the
 * setting AUDIOKEY_SN, whose bytes are the serial.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ERR_NO_SESSION 0x6A82
#define ERR_NO_SERIAL 0x6A88

static int initialised = 0;
static int session = 0;

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_Initialize(JNIEnv *env, jclass c) {
	initialised = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_Reset(JNIEnv *env, jclass c) {
	session = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_IsDeviceMicSavePower(JNIEnv *env, jclass c) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_ModuelStart(JNIEnv *env, jclass c) {
	session = initialised;
}

JNIEXPORT void JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_ModuelFinish(JNIEnv *env, jclass c) {
	session = 0;
}

JNIEXPORT jint JNICALL Java_com_ft_key_audio_KeyDeviceWrapper_GetDeviceSerial(JNIEnv *env, jclass c,
		jint flag, jbyteArray serialNo, jintArray length, jint deviceType) {
	const char *sn = getenv("AUDIOKEY_SN");
	if (!session) {
		return ERR_NO_SESSION;
	}
	if (sn == NULL || *sn == '\0') {
		return ERR_NO_SERIAL;
	}
	jint len = (jint) strlen(sn);
	jint room = (*env)->GetArrayLength(env, serialNo);
	if (len > room) {
		len = room;
	}
	(*env)->SetByteArrayRegion(env, serialNo, 0, len, (const jbyte *) sn);
	(*env)->SetIntArrayRegion(env, length, 0, 1, &len);
	return 0;
}
