/*
 * Drains a LogQueue on a background writer thread and passes each entry to every registered
 * appender, which filters by numeric level and writes to logcat or to a rotating log file. The
 * appender list is static and doubles as the lock, so start, release and dispatch never run at
 * once. start registers the default file and console appenders and launches the thread; release
 * closes and clears the appenders and interrupts the thread. File appenders open their file for
 * each entry and close it straight after, so size checks and rotation happen per entry.
 */
package com.cmcm.livelock.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.livelock.security.AppVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 真正将日志队列中的日志信息写入对应日志收集组件的类
 */
public class LogDispatcher {
    private LogQueue queue = null;
    private LogWriterThread writerThread = null;

    /**
     * Shared by every dispatcher instance and used as the lock for all appender access.
     */
    private static ArrayList<LogAppender> appenders = new ArrayList<LogAppender>();

    public LogDispatcher(LogQueue queue) {
        this.queue = queue;
    }

    /**
     * Each call adds both appenders to the list, and release empties it. The console appender is a
     * constant, and the file appender is a singleton built on first use.
     */
    public void start(LogConfig config) {
        synchronized (appenders) {
            addAppender(LogAppender.DefaultFileAppender.getInstance(config));

            addAppender(LogAppender.ConsoleAppender.instance);

            if (writerThread == null) {
                writerThread = new LogWriterThread();
            }

            // A thread that has run and ended is not alive but cannot be restarted; the resulting
            // IllegalThreadStateException is swallowed.
            try {
                if (!writerThread.isAlive())
                    writerThread.start();
            } catch (IllegalThreadStateException e) {
                // thread was already started
            }
        }
    }

    public void release() {
        synchronized (appenders) {
            for (LogAppender appender : appenders) {
                appender.close();
            }

            appenders.clear();

            if (writerThread != null)
            {
                // The interrupt makes the blocked queue.take throw, which ends the writer loop;
                // nulling the field lets the next start create a new thread.
                writerThread.interrupt();
                writerThread = null;
            }
        }
    }

    /**
     * Base for log sinks with a minimum level; the levels used are 1000 for debug, 2000 for info
     * and 3000 for error.
     */
    public abstract static class LogAppender {

        private int level;

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public abstract boolean open();

        public abstract void close();

        public abstract void append2(int level, String tag, String message);

        /**
         * Writes "<time> [LEVEL ] message [ tag ] " plus a carriage return as UTF-8 and flushes;
         * 3000 prints ERROR, 2000 prints INFO and anything else prints DEBUG. For example, level
         * 2000, tag "" and message "[ui] ready" give "<time> [INFO ] [ui] ready [  ] ". Every
         * Exception and Error is swallowed, so a failed write cannot end the writer thread.
         */
        protected static void writeLine(int level, String tag, String message, OutputStream stream) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(formatTime(0));
                builder.append(" [");

                if (level == 3000) {
                    builder.append("ERROR");
                } else if (level == 2000) {
                    builder.append("INFO");
                } else {
                    builder.append("DEBUG");
                }

                builder.append(" ] ");
                builder.append(message);
                builder.append(" [ ");
                builder.append(tag);
                builder.append(" ] ");
                builder.append("\r");

                String nl = builder.toString();
                stream.write(nl.getBytes(Charset.forName("UTF-8")));
                stream.flush();
            } catch (Exception e) {

            } catch (Error e) {

            }
        }

        /**
         * Its level of 2000 drops debug entries.
         */
        public static class ConsoleAppender extends LogAppender {

            public static final ConsoleAppender instance = new ConsoleAppender();

            private ConsoleAppender() {
                this.setLevel(2000);
            }

            public boolean open() {
                return true;
            }

            @Override
            public void close() {

            }

            @Override
            public void append2(int level, String tag, String message) {
                if (level < this.getLevel())
                    return;

                StringBuilder builder = new StringBuilder();
                builder.append(message);
                builder.append(" [ ");
                builder.append(tag);
                builder.append(" ] ");

                // Levels are bucketed by range, so 2500 logs as info.
                if (level >= 3000) {
                    Log.e("KLog.ERROR", builder.toString());
                } else if (level >= 2000) {
                    Log.i("KLog.INFO", builder.toString());
                } else if (level >= 1000) {
                    Log.d("KLog.DEBUG", builder.toString());
                }
            }
        }

        /**
         * Writes to a numbered file under getDirectory, with open and close bracketing each
         * dispatched entry.
         */
        public static abstract class FileAppender extends LogAppender {
            protected OutputStream stream = null;

            private FileAppender(LogConfig config) {
                this.setLevel(2000);

                // For example, log type "new_ui_log" yields files new_ui_log_1 and new_ui_log_2; a
                // null or empty type uses the prefix android_log_.
                String logType = config.getLogType();
                if (logType == null || logType.length() == 0) {
                    prefix = "android_log" + "_";
                } else {
                    prefix = logType + "_";
                }
            }

            protected final String prefix;

            protected String directory = null;

            public String getDirectory() {
                return directory;
            }

            public void setDirectory(String directory) {
                this.directory = directory;
            }

            /**
             * Keeps at most two files of about 512 KiB each (512 << 10 = 524288 bytes). The first
             * of _1 and _2 that is missing or under the limit is used. When both are full, _1 is
             * deleted, _2 is renamed to _1 and a fresh _2 is returned, which drops the oldest
             * half. Returns null if no directory is set or it cannot be created.
             */
            private File resolveLogFile() {
                File file = null;
                if (this.getDirectory() != null) {
                    File directory = new File(this.getDirectory());
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    if (directory.exists()) {
                        int id = 1;
                        for (id = 1; id <= 2; id++) {
                            File f = new File(this.getDirectory(), prefix + id);
                            if (!f.exists() || (f.exists() && f.length() < (512 << 10))) {
                                file = f;
                                break;
                            }
                        }

                        // id reaches 3 only when neither file was chosen.
                        if (id > 2) {
                            for (int i = 1; i <= 2; i++) {
                                File f = new File(this.getDirectory(), prefix + i);
                                if (i == 1) {
                                    f.delete();
                                } else {
                                    f.renameTo(new File(this.getDirectory(), prefix + (i - 1)));
                                }
                            }
                            file = new File(this.getDirectory(), prefix + "2");
                        }
                    }
                }
                return file;
            }

            @Override
            public boolean open() {
                try {
                    File file = resolveLogFile();
                    if (file != null) {
                        if (stream == null)
                            stream = new FileOutputStream(file, true);
                    } else {
                        return false;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            public void close() {
                if (stream != null) {
                    try {
                        stream.close();
                        // Reset only after a successful close; if close throws, the old stream
                        // stays set and open will not replace it.
                        stream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void append2(int level, String tag, String message) {
                try {
                    if (stream != null && level >= this.getLevel()) {
                        writeLine(level, tag, message, stream);
                        stream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Rebuilds its directory as base path plus /debug on every getDirectory call, overwriting
         * any value set through setDirectory.
         */
        public static class DebugFileAppender extends FileAppender {

            private static DebugFileAppender instance = null;

            public static synchronized DebugFileAppender getInstance(LogConfig config) {
                if (instance == null) {
                    instance = new DebugFileAppender(config);
                }

                return instance;
            }

            private DebugFileAppender(LogConfig config) {
                super(config);
            }

            @Override
            public String getDirectory() {
                String path = null;
                File f = new File(AppVersion.getBasePath());
                if (f != null) {
                    path = f.getAbsolutePath();
                }
                directory = TextUtils.isEmpty(path) ? "/data/data/com.cmcm.livelock/files" : path;
                directory += "/debug";

                return directory;
            }
        }

        /**
         * Uses the directory given to setDirectory; if none was set, it uses base path plus /logs,
         * computed once.
         */
        public static class DefaultFileAppender extends FileAppender {

            private static DefaultFileAppender instance = null;
            private Context context = null;

            private DefaultFileAppender(LogConfig config) {
                super(config);

                this.context = config.getContext();
            }

            public static synchronized DefaultFileAppender getInstance(LogConfig config) {
                if (instance == null) {
                    instance = new DefaultFileAppender(config);
                }

                return instance;
            }

            @SuppressLint("SdCardPath")
            @Override
            public String getDirectory() {
                if (directory == null) {
                    String path = null;
                    File f = new File(AppVersion.getBasePath());
                    if (f != null) {
                        path = f.getAbsolutePath();
                    }

                    directory = TextUtils.isEmpty(path) ? "/data/data/com.cmcm.livelock/files" : path;
                    directory += "/logs";

                }

                return directory;
            }
        }
    }

    /**
     * Runs on the writer thread under the appenders lock. Each appender whose level admits the
     * entry is opened, appended to and closed. close runs even when the entry was filtered out or
     * open failed, so no file stream stays open between entries.
     */
    private void dispatch(LogEntry entry) {
        synchronized (appenders) {
            final int level = entry.level;
            final String tag = entry.tag;
            final String message = entry.message;

            for (LogAppender appender : appenders) {
                if (level >= appender.getLevel()) {
                    if (appender.open()) {
                        appender.append2(level, tag, message);
                    }
                }
                appender.close();
            }
        }
    }

    /**
     * Takes and dispatches entries one at a time; any exception, including the
     * InterruptedException caused by release, ends the thread.
     */
    public class LogWriterThread extends Thread {
        public void run() {
            super.run();

            try {
                while (true) {
                    LogEntry entry = queue.take();
                    if (entry != null) {
                        dispatch(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; here it is reached through writeLine inside dispatch,
     * under the appenders lock. The default-locale fallback covers a failure to build the first
     * instance.
     */
    private static SimpleDateFormat dateFormat = null;
    static {
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        }
        catch (Exception e) {
            e.printStackTrace();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } catch (Error e) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    }

    private static String formatTime(long ms) {
        Date date = null;
        if (ms > 0) {
            date = new Date(ms);
        } else {
            date = new Date();
        }

        return dateFormat.format(date);
    }

    /**
     * Reentrant on the same monitor, so start can call it inside its own synchronized block.
     */
    private static boolean addAppender(LogAppender appender) {
        synchronized (appenders)
        {
            return appenders.add(appender);
        }
    }
}
