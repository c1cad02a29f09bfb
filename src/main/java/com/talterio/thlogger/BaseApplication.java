/*
 * Sets up the app process in order: logging to logcat and a file, a crash log, the OkGo HTTP
 * client and then DTSupport, so logging and crash capture are in place before the other libraries
 * start.
 */
package com.talterio.thlogger;

import android.app.Application;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.lzy.okgo.OkGo;
import com.talterio.support.DTSupport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class BaseApplication extends Application {
    /**
     * Folder of the log files: DTLogger.txt, its backup DTLogger.txt.bak and crash_log.txt.
     */
    public static String PATH_LOGCAT;

    private static final long LOG_FILE_MAX_SIZE = 5 * 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();
        File baseDir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files dir is used instead.
        PATH_LOGCAT = (baseDir != null ? baseDir : getFilesDir()).getAbsolutePath() + File.separator + "log";
        // FileSizeBackupStrategy (the first backup API) renames a full file to "<name>.bak",
        // replacing the previous backup.
        Printer filePrinter = new FilePrinter.Builder(PATH_LOGCAT)
                .fileNameGenerator(new ChangelessFileNameGenerator("DTLogger.txt"))
                .backupStrategy(new FileSizeBackupStrategy(LOG_FILE_MAX_SIZE))
                .flattener(new ClassicFlattener())
                .build();
        // Every XLog call goes both to logcat and to DTLogger.txt under the tag DTLogger.
        XLog.init(new LogConfiguration.Builder().tag("DTLogger").build(), new AndroidPrinter(), filePrinter);
        // The handler is installed before OkGo and DTSupport start, so an uncaught failure during
        // their init is written too; it reads PATH_LOGCAT, so it must come after that is set.
        initCrashHandler();
        OkGo.getInstance().init(this);
        DTSupport.getInstance().init(this);
    }

    /**
     * Appends the stack trace of an uncaught exception to crash_log.txt, then hands it on to the
     * previous handler.
     */
    private void initCrashHandler() {
        File crashFile = new File(PATH_LOGCAT, "crash_log.txt");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The log folder may not exist yet, so it is made before FileWriter opens the file in
            // append mode.
            crashFile.getParentFile().mkdirs();
            try (PrintWriter writer = new PrintWriter(new FileWriter(crashFile, true))) {
                writer.println(new Date() + " thread " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (IOException ignored) {
            }
            // A failed write is ignored so that this hand-off still runs, which keeps the previous
            // handler's behaviour, such as the platform's crash report and process exit.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
