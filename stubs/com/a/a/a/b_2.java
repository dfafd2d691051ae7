/*
 * Stand-in for the vendor's ffmpeg wrapper (com.a.a.a): runs the ffmpeg program that the package
 * org.bytedeco:ffmpeg ships for this machine (Arm or x86). a(h) checks that it runs; a(String[])
 * runs one command and emits its progress (the "time=" of ffmpeg's output, in milliseconds),
 * completing when ffmpeg exits with 0; a() stops the running commands.
 */
package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.a.a.a_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bytedeco.javacpp.Loader;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class b_2 {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static b_2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Process> running = Collections.newSetFromMap(new ConcurrentHashMap<Process, Boolean>());

    /** The instance; the program is found by its path, so the context is not kept. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /**
     * The ffmpeg program of org.bytedeco:ffmpeg (unpacked by its loader, with the libraries it
     * links against beside it), or null when this machine has none.
     */
    static File executable() {
        try {
            return new File(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        } catch (Throwable e) {
            return null;
        }
    }

    /** A process of the program; it finds its libraries in its own directory. */
    private static ProcessBuilder process(File program, List<String> args) {
        ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true);
        builder.environment().put("LD_LIBRARY_PATH", program.getParent());
        return builder;
    }

    /** Checks on a worker thread that ffmpeg runs, and tells the handler on the main thread. */
    public void a(final h handler) throws a_2 {
        final File program = executable();
        if (program == null) {
            throw new a_2("no ffmpeg program on this machine");
        }
        handler.a();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    Process process = process(program, Arrays.asList(program.getPath(), "-version")).start();
                    process.getOutputStream().close();
                    drain(process.getInputStream());
                    ok = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.c();
                        } else {
                            handler.b();
                        }
                        handler.d();
                    }
                });
            }
        }, "ffmpeg-load").start();
    }

    /** Runs ffmpeg with these arguments on an io thread. */
    public Observable<Long> a(final String[] command) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                File program = executable();
                if (program == null) {
                    subscriber.onError(new a_2("no ffmpeg program on this machine"));
                    return;
                }
                List<String> args = new ArrayList<>();
                args.add(program.getPath());
                args.addAll(Arrays.asList(command));
                Process process = null;
                try {
                    process = process(program, args).start();
                    running.add(process);
                    process.getOutputStream().close();
                    String last = readProgress(process.getInputStream(), subscriber);
                    int code = process.waitFor();
                    if (code == 0) {
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new IOException("ffmpeg exited with " + code + ": " + last));
                    }
                } catch (IOException | InterruptedException e) {
                    subscriber.onError(e);
                } finally {
                    if (process != null) {
                        running.remove(process);
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Stops the running commands. */
    public void a() {
        for (Process process : running) {
            process.destroy();
        }
    }

    /** Emits the time of each progress line (ffmpeg ends them with '\r' or '\n'); returns the last line. */
    private static String readProgress(InputStream in, Subscriber<? super Long> subscriber) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder line = new StringBuilder();
        String last = "";
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() > 0) {
                last = line.toString();
                Matcher m = TIME.matcher(last);
                if (m.find() && !subscriber.isUnsubscribed()) {
                    long ms = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                            + Double.parseDouble(m.group(3))) * 1000);
                    subscriber.onNext(ms);
                }
                line.setLength(0);
            }
        }
        return line.length() > 0 ? line.toString() : last;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // ffmpeg's version text is not needed
        }
        in.close();
    }
}
