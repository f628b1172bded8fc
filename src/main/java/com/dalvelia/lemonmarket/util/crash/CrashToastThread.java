/*
 * Shows a crash message from a new thread while the crashing thread sleeps in CrashHandler.
 */
package com.dalvelia.lemonmarket.util.crash;

import android.os.Looper;

import com.dalvelia.lemonmarket.widgets.ToastUtils;

class CrashToastThread extends Thread {
    
    final CrashHandler handler;

    CrashToastThread(CrashHandler crashHandler) {
        super();
        this.handler = crashHandler;
    }

    @Override
    public void run() {
        // A toast needs a Looper on its thread; loop then blocks, keeping this thread alive until
        // the process is killed.
        Looper.prepare();
        ToastUtils.show(handler.context, "出错了亲~");
        Looper.loop();
    }
}
