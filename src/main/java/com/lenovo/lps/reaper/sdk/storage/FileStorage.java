/*
 * Gives the SDK one random-access data file in the app's files directory, named from a fixed
 * prefix plus "11." and the version code from ConfigManager. open creates the directory and, on
 * the first call, removes files from other versions. It then closes any previous handle and
 * reopens the file. seek, read, write and sync all act on the channel taken from that file, so
 * open must run before them.
 */
package com.lenovo.lps.reaper.sdk.storage;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileStorage {

	private RandomAccessFile file;

    private FileChannel channel;

    /**
     * Set by open; directory setup and old-file cleanup run only while it is false, so later calls
     * just reopen the file.
     */
    private boolean isOpened;

    private Context context;
    
    private ConfigManager localConfigManager;

    private String dirPath;

    public FileStorage(Context context, ConfigManager localconfigManager) {
        this.context = context;
        this.localConfigManager = localconfigManager;
    }

    public final void open() throws FileNotFoundException {
        if (!isOpened) {
            // App files directory path
            StringBuilder filepath = new StringBuilder(Environment.getDataDirectory().getAbsolutePath());
            filepath.append("/data/");
            filepath.append(context.getPackageName()).append("/files/");

            dirPath = filepath.toString();

            File file = new File(dirPath);

            if (!file.exists()) {
                file.mkdirs();
            }

            deleteOldFiles();
        }

        try {

            if (channel != null) {
                try {
                    channel.close();
                    SystemClock.sleep(20);
                } catch (IOException ex) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                    SystemClock.sleep(20);
                } catch (IOException ex) {
                }
            }
            StringBuilder filepath = new StringBuilder(dirPath);
            filepath.append("lenovo_reaper.db");
            // For version code 5, the file name becomes "lenovo_reaper.db11.5" inside dirPath.
            filepath.append(11).append(".")
            .append(this.localConfigManager.getVersionCode());

            file = new RandomAccessFile(new File(filepath.toString()), "rw"); // throws
            // FileNotFoundException
        } catch (IOException e) {
            Log.e("FileStorage", "Error to Close or Create DataFile. " + e.getMessage());
        } finally {
            this.channel = this.file.getChannel();
            isOpened = true;
        }

    }

    /**
     * Deletes every entry in dirPath whose name starts with the data file prefix but does not end
     * in "11." plus the current version code, so the current file survives. If listFiles returns
     * null, the resulting exception is logged and nothing is deleted.
     */
    private void deleteOldFiles() {
        try {
            File[] files = new File(dirPath).listFiles();
            int len = files.length;
            String name;
            for (int i=0; i<len;i++) {
                name = files[i].getName();
                if (name.startsWith("lenovo_reaper.db")
                        && !name.endsWith(String.valueOf("11." + this.localConfigManager.getVersionCode()))) {
                    files[i].delete();
                }
            }

        } catch (Exception e) {
            SdkLog.logError("FileStorage", "Delete DataFile Exception. " + e.getMessage(), e);
        }
    }

    /**
     * Seek.
     */
    public final void seek(Long offset) throws IOException {
        channel.position(offset);
    }

    /**
     * Write to file.
     */
    public final int write(ByteBuffer buffer) throws IOException {
        int s = channel.write(buffer);
        return s;
    }

    /**
     * Read from file.
     */
    public final void read(ByteBuffer buffer) throws IOException {
        // Clearing before the read and flipping after hands the caller a buffer positioned at the
        // start of the bytes just read, with its limit at their end; the channel position advances
        // by that count.
        buffer.clear();
        channel.read(buffer);
        buffer.flip();
    }

    /**
     * Sync
     */
    public final void sync() throws IOException {
        // Passing true forces file metadata to the device as well as the content.
        channel.force(true);
    }

}
