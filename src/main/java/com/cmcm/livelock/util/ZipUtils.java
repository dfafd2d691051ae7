/*
 * Writes one file or a whole directory tree into a new zip archive, recursing through addToZip
 * with entry names relative to the parent of the given path.
 */
package com.cmcm.livelock.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void zip(String filePath, String zipPath) throws IOException {
        if( filePath == null || zipPath == null) {
            return;
        }
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            File file = new File(filePath);
            // For "/data/logs" holding "a.txt", the prefix is "/data/" and the entry becomes
            // "logs/a.txt"; File.separator joins the names, so entries use the platform separator.
            addToZip(file.getParent() + File.separator, file.getName(), zip);
            // complete and close the zip file
            zip.flush();
        } finally {
            zip.close();
        }
    }

    private static void addToZip(String parentPath, String name, ZipOutputStream zip) throws IOException {
        if (zip == null) {
            return;
        }
        File folder = new File(parentPath + name);
        if (folder.isFile()) {
            // zip file
            ZipEntry zipEntry = new ZipEntry(name);
            FileInputStream inputStream = new FileInputStream(folder);
            try {
                zip.putNextEntry(zipEntry);
                byte[] buffer = new byte[1024];
                int pos = 0;
                while ((pos = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    zip.write(buffer, 0, pos);
                }
            } finally {
                inputStream.close();
            }
        } else {
            // zip directory
            String[] fileList = folder.list();
            // File.list returns null for a path that can't be read or doesn't exist, and that is
            // reported as an IOException.
            if (fileList == null) {
                throw new IOException("Cannot list " + folder.getPath());
            }
            // empty folder
            if (fileList.length <= 0) {
                // Without this entry an empty directory would leave no trace in the archive.
                zip.putNextEntry(new ZipEntry(name + File.separator));
            }
            // recursive zip
            for (int i = 0; i < fileList.length; i++) {
                addToZip(parentPath, name + File.separator + fileList[i], zip);
            }
        }
    }
}
