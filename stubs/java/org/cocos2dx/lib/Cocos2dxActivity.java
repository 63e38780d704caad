// Stand-in for the cocos2d-x engine's Java activity: a GL thread with a Looper, and the view of
// onCreateView() as content. It renders nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
    private Handler glHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Unlike cocos2d-x, this posts to a Looper, not queueEvent.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
