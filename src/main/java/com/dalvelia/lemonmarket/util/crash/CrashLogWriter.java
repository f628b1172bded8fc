/*
 * Writes one throwable's stack trace, followed by the trace of each cause in its chain, to a new
 * file in a crash-log folder on external storage. The file name joins a second-level local time
 * with the current millisecond count, as crash-<time>-<millis>.log.
 */
package com.dalvelia.lemonmarket.util.crash;

import android.content.Context;
import android.os.Environment;

import com.dalvelia.lemonmarket.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashLogWriter {
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
    private Throwable throwable;
    
    private final static String LOG_DIR = Environment.getExternalStorageDirectory() + "/hchc/log/CrashLog/";
    public CrashLogWriter(Context context, Throwable throwable) {
        super();
        this.throwable = throwable;
    }

    /**
     * 保存Crash日志
     */
    public void saveCrashLog() {
        // A null throwable writes nothing.
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            // walk the cause chain
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String crashinfo = stringWriter.toString();

            try {
                long timestamp = System.currentTimeMillis();
                String time = dateFormat.format(new Date());
                String fileName = "crash-" + time + "-" + timestamp + ".log";
                File dir = new File(LOG_DIR);
                // mkdirs creates any missing parent folders; if it fails, opening the stream
                // throws and is caught below.
                if (!dir.exists())
                    dir.mkdirs();

                // The stream is closed whether or not the write succeeds.
                try (FileOutputStream fos = new FileOutputStream(LOG_DIR + fileName)) {
                    // getBytes uses the platform default charset.
                    fos.write(crashinfo.getBytes());
                }
            } catch (Exception e) {
                // Errors are logged rather than thrown, so a failed write raises no second
                // exception inside the crash handler.
                Logger.warnTagged("CrashLog", "an error occured while writing file..." + e);
            }
        }
    }
}
