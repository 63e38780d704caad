/*
 * Hosts the Cocos2d-x game: it loads the native library, keeps the screen on, and on the GL thread
 * wires the BG SDK so its primary-thread tasks run on that same GL thread. Setup order matters:
 * the runner is set, then init, then the current activity. Detaching from the window clears the
 * runner, and a static helper reads the app's version name through the context the SDK stored.
 */
package com.dralato.KreatureKrunch;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dralato.sdk.BG;
import com.dralato.sdk.internal.GojiState;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class KreatureKrunch extends Cocos2dxActivity{

    static {
            System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            runOnGLThread(new Runnable() {
                public void run() {

                    // The runner is set before init, so init skips its main-looper check and
                    // treats the GL thread as the SDK's primary thread.
                    BG.SetRunInMainThread(new com.dralato.sdk.TaskRunner() {
                        @Override
                        public void run(Runnable task) {
                            runOnGLThread(task);
                        }
                    });

                    BG.init(getApplication());
                    BG.setCurrentActivity(KreatureKrunch.this);
                }
            });

    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BG.SetRunInMainThread(null);
    }

    public static String getKKVersion () {
        Log.v("BG XXXXXXXX", "Getting KK version");
        // On an unsupported system the SDK stores no context, so the package info can't be read.
        if (GojiState.getContext() == null) {
            // An empty string is also returned when the package lookup throws and leaves pInfo
            // null.
            return "";
        }
        PackageInfo pInfo = null;
        try {
            pInfo = GojiState.getContext().getPackageManager().getPackageInfo (GojiState.getContext().getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        String version = "";
        if (pInfo != null) {
            version = pInfo.versionName;
        }
        return version;
    }

    public Cocos2dxGLSurfaceView onCreateView() {
            Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
            // 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
            glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
            return glSurfaceView;
    }
}
