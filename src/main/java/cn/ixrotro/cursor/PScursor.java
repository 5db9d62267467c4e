/*
 * Copies the images in an asset folder into the app's files directory as PNG files, hands each
 * decoded pixel buffer to native code, and lets callers change the system pointer icon. The
 * constructor must run before ChangeCursorByPath: it sets up the native side with initEnv and
 * initPointshotPath, then fills outFilePath, which ChangeCursorByPath puts in front of a file
 * name. The static helpers reach the window manager service through reflection on hidden platform
 * classes and call methods by name to reset, hide or show the pointer. Native libraries load in
 * the static initializer, before any native method can run.
 */
package cn.ixrotro.cursor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;
import android.view.PointerIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class PScursor {
    Context mcontext;
    File outFilePath;
    String assetdir;
    /**
     * Mirrors the platform arrow pointer type; the reset helper passes it as the int argument.
     */
    public static final int STYLE_ARROW = PointerIcon.TYPE_ARROW;
    public PScursor(Context context, String path) {
    	// initEnv runs before any field is assigned, so the native setup cannot rely on them.
    	initEnv();
        mcontext = context;
        assetdir = path;
        outFilePath = mcontext.getApplicationContext().getFilesDir();
        Log.i("PointshotInterface", "out path:" + outFilePath);
        // Native code learns the output directory before any image reaches it through passImage.
        initPointshotPath(outFilePath.toString());
        String[] files;
        try {
			// list returns names relative to path, which copyData joins with assetdir again. An
			// IOException from any copy ends the loop, leaves the later assets uncopied, and is
			// only printed.
			files = mcontext.getResources().getAssets().list(path);
	        for (int i = 0; i < files.length; i++) {
	            Log.i("PointshotInterface", "java copy cursor: " + files[i]);
	            copyData(files[i]);
	        }
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

    private void copyData(String file) throws IOException {
            InputStream in = mcontext.getAssets().open(assetdir + "/" + file);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            // The buffer size is the bitmap's byte count; for example, a 32x32 image decoded as
            // ARGB_8888 needs 32*32*4 = 4096 bytes.
            ByteBuffer mBuf = ByteBuffer.allocate(bmp.getByteCount());
            // Native code receives raw pixels in the bitmap's own config, not the encoded asset
            // bytes.
            bmp.copyPixelsToBuffer(mBuf);
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            Log.i("PointshotInterface", "java img with: " + width + " image height: " + height);
            // The pixels go to native code under the same file name that the PNG copy is written
            // with below.
            passImage(mBuf.array(), width, height, file);
            // The window manager reads the icon from this file, so it is made world-readable
            FileOutputStream fos = mcontext.openFileOutput(file, Context.MODE_WORLD_READABLE);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
            in.close();
    }
	/**
	 * cursorPath is joined to the app files directory, so it should be one of the asset file
	 * names copied in the constructor.
	 */
	public void ChangeCursorByPath(String cursorPath) {
		try {
			Log.i("PointshotInterface", "java ChangeCursorByPath " + cursorPath);
			// ServiceManager and IWindowManager are hidden classes, so they are looked up by name.
			// A missing class or method, or a refused call, falls into the catch and is only
			// logged.
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService",String.class);
			Object retbinder = getServiceMethod.invoke(null, "window");
	
			Class<?> iWindowManagerStubClass = Class.forName("android.view.IWindowManager$Stub");
			Method asInterface = iWindowManagerStubClass.getMethod("asInterface",android.os.IBinder.class);
			// asInterface is static, so invoke ignores its receiver; the call wraps the binder in
			// a window manager proxy.
			Object retif = asInterface.invoke(iWindowManagerStubClass, retbinder);
			Class<?> iWindowManagerClass = Class.forName("android.view.IWindowManager");
			Method updatePointerIcon = iWindowManagerClass.getMethod(
					"updatePointerIconByPath", String.class);
			// The path is outFilePath, then "/", then the name, so a name such as arrow.png must
			// match a file the constructor wrote.
			updatePointerIcon.invoke(retif, outFilePath + "/" + cursorPath);
		} catch (Exception e) {
			Log.i("PointshotInterface", "java Changecursor fail");
			e.printStackTrace();
		}
	}
	public static void ChangeCursorToDefaultStyle() {
		try {
			Log.i("PointshotInterface", "ChangeCursorToDefaultStyle ");
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService",String.class);
			Object retbinder = getServiceMethod.invoke(null, "window");
	
			Class<?> iWindowManagerStubClass = Class.forName("android.view.IWindowManager$Stub");
			Method asInterface = iWindowManagerStubClass.getMethod("asInterface",android.os.IBinder.class);
			Object retif = asInterface.invoke(iWindowManagerStubClass, retbinder);
			Class<?> iWindowManagerClass = Class.forName("android.view.IWindowManager");
			Method updatePointerIcon = iWindowManagerClass.getMethod("updatePointerIcon", int.class);
			updatePointerIcon.invoke(retif, PScursor.STYLE_ARROW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void hideCursor() {
		try {
			Log.i("PointshotInterface", "hideCursor ");
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService",String.class);
			Object retbinder = getServiceMethod.invoke(null, "window");
	
			Class<?> iWindowManagerStubClass = Class.forName("android.view.IWindowManager$Stub");
			Method asInterface = iWindowManagerStubClass.getMethod("asInterface",android.os.IBinder.class);
			Object retif = asInterface.invoke(iWindowManagerStubClass, retbinder);
			Class<?> iWindowManagerClass = Class.forName("android.view.IWindowManager");
			// Takes no arguments; showCursor reverses it with pointerIconUnfade.
			Method pointerIconFade = iWindowManagerClass.getMethod("pointerIconFade");
			pointerIconFade.invoke(retif);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void showCursor() {
		try {
			Log.i("PointshotInterface", "showCursor ");
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService",String.class);
			Object retbinder = getServiceMethod.invoke(null, "window");
	
			Class<?> iWindowManagerStubClass = Class.forName("android.view.IWindowManager$Stub");
			Method asInterface = iWindowManagerStubClass.getMethod("asInterface",android.os.IBinder.class);
			Object retif = asInterface.invoke(iWindowManagerStubClass, retbinder);
			Class<?> iWindowManagerClass = Class.forName("android.view.IWindowManager");
			Method pointerIconUnfade = iWindowManagerClass.getMethod("pointerIconUnfade");
			pointerIconUnfade.invoke(retif);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    //only for qcomm devices
    public static void loadQcommlib() {
            // This library is not in the static initializer, so it loads only when a caller
            // invokes this method.
            Log.i("PointshotInterface", "java load Qcomm lib");
            System.loadLibrary("CursorLetvQcomm");
    }
    native public void initPointshotPath(String path);
    native public void initEnv();
    native public void passImage(byte[] imdata, int width, int height, String fileName);
    
    static {
    	// These three loads run once, when the class is initialized, and make the native methods
    	// above callable.
    	System.loadLibrary("pointshot");
    	System.loadLibrary("CursorImage");
    	System.loadLibrary("Cursor");
    }
}
