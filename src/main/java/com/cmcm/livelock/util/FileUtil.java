/*
 * Deletes a file or a directory tree without recursion, and tests whether a path exists.
 */
package com.cmcm.livelock.util;

import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class FileUtil {
    /**
     * Returns true when nothing exists at path. Otherwise it returns false if any delete failed or
     * an exception was thrown, but deletion carries on past single failures.
     */
    public static boolean deleteRecursively(File path) {
        boolean result = true;
        if (path == null || !path.exists()) {
            return result;
        }
        try {
            // On its first visit a directory is pushed back under its children and recorded in
            // expanded, and on the second pop expanded.add fails, so it is deleted. For d holding
            // f: push d then f, delete f, pop d again and delete it. This also keeps a directory
            // whose children could not be removed from being expanded forever.
            Stack<File> stack = new Stack<File>();
            Set<File> expanded = new HashSet<File>();
            stack.push(path);
            while (!stack.isEmpty()) {
                File file = stack.pop();
                if (file == null) {
                    continue;
                }
                if (file.isFile()) {
                    boolean tResult = file.delete();
                    if (!tResult) {
                        result = false;
                    }
                } else {
                    File[] fileArray = file.listFiles();
                    if (fileArray == null || fileArray.length == 0 || !expanded.add(file)) {
                        boolean tResult = file.delete();
                        if (!tResult) {
                            result = false;
                        }
                    } else {
                        stack.push(file);
                        for (File tFile : fileArray) {
                            stack.push(tFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean fileExists(String path){
        // A null or empty path gives false without touching the file system.
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }
}
