/*
 * Passes the rule file's name, path, config group and its version, url, md5 and config keys
 * straight to FileDownloader.DownloadItem, adding no state or behaviour of its own.
 */
package com.cmcm.livelock.message.cloudrule;

import com.cmcm.livelock.download.FileDownloader;

/**
 * The downloadable rule file (notify_show.json) that MsgRuleCacher reads.
 */
public class CloudRule extends FileDownloader.DownloadItem {

    public CloudRule(String fileName, String filePath, String configGroup, String versionKey,
                     String urlKey, String md5Key, String configKey) {
        super(fileName, filePath, configGroup, versionKey, urlKey, md5Key, configKey);
    }
}
