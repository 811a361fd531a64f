/*
 * Declares the native entry points that AudioKeyApi calls; AudioKeyApi treats 0 from Initialize
 * and GetDeviceSerial as success.
 */
package com.ft.key.audio;

public final class KeyDeviceWrapper {
	public native static int Initialize();

    public native static int Reset();

    public native static int IsDeviceMicSavePower();	

	public native static void ModuelStart();
	
	public native static void ModuelFinish();

	public native static int GetDeviceSerial(int flag,
			byte[] serialNo, int[] length, int deviceType);
	
}
