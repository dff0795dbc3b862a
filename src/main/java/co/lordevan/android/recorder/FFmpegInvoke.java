/*
 * Wraps a native library, loaded when the class initializes, that runs a command array against the
 * stored path; run returns -1 if the native call throws.
 */
package co.lordevan.android.recorder;

public class FFmpegInvoke { 
	private String mPath; 
	
	public FFmpegInvoke(String path) { 
        mPath = path;
    } 
	
	public int run(String cmds[]) {
		int  res=-1;
		try {
			 res = run(mPath, cmds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res; 
	} 
	
	private native int run(String path, String[] cmds);
	
	public native void YUVtoRBG(int[] pixels, byte[] yuv, int width, int height);
	
	static { 
        System.loadLibrary("ffmpeginvoke"); 
    } 
}
