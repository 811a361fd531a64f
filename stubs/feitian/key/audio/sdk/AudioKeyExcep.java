/*
 * Stand-in for the key SDK's exception, which can't be had: it carries the key's error code.
 */
package feitian.key.audio.sdk;

public class AudioKeyExcep extends Exception {

	public AudioKeyExcep(int code) {
		super("Audio key error: " + code);
	}
}
