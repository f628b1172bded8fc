/*
 * Replaces the default uncaught-exception handler once init has run, keeping the previous one. On
 * a crash it prints the trace, writes a log file through CrashLogWriter, starts CrashToastThread
 * to show a message, then waits three seconds and ends the process. CrashToastThread reads the
 * context stored by init, so init must run before any crash.
 */
package com.dalvelia.lemonmarket.util.crash;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    Context context;
    private UncaughtExceptionHandler defaultHandler;

    private CrashHandler(){
    }
    
    public static CrashHandler getInstance(){
        return INSTANCE;
    }
    
    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;

        new CrashLogWriter(context, ex).saveCrashLog();
        new CrashToastThread(this).start();
        return true; 
    }
    
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);  
    } 
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // handleException returns false only for a null throwable; otherwise the previous handler
        // is skipped and this process is killed.
        if (!handleException(ex) && defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
        else 
        {
            try {
            	// The pause gives the toast thread time to show its message before the process
            	// ends.
            	Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            // really kill this process
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
