package com.cmcm.livelock.net;

import java.io.File;

/**
 * A file sent with a feedback upload, under the form field name it is given.
 */
public class LogAttachment {

    private File file;
    private String name;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
