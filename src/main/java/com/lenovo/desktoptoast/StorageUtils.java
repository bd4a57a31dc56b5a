/*
 * Estimates storage size by reading /proc/mounts, keeping only mount points of vold-managed block
 * devices that are not system partitions, and summing StatFs figures over them.
 * getAvailableStorageSize adds free blocks and getTotalStorageSize adds all blocks, each
 * multiplied by the block size. Both call getMountPoints afresh, so the file is re-read on every
 * call.
 */
package com.lenovo.desktoptoast;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class StorageUtils {

	public static long getAvailableStorageSize() {
		ArrayList<String> mountPoints = getMountPoints();
		long availableSize = 0;
		if (mountPoints != null) {
			for (String mountPoint : mountPoints) {
				try {
					// A path that StatFs rejects with IllegalArgumentException is skipped and adds
					// nothing. Both operands are widened to long before multiplying, so 4096-byte
					// blocks times 1,000,000 blocks gives 4,096,000,000 instead of overflowing
					// int.
					StatFs stat = new StatFs(mountPoint);
					availableSize += (long) stat.getBlockSize()
							* (long) stat.getAvailableBlocks();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

		return availableSize;
	}

    private static ArrayList<String> getMountPoints() {
        ArrayList<String> result = new ArrayList<String>();
        BufferedReader bufferedreader = null;
        try {
            bufferedreader =
                    new BufferedReader(
                            new InputStreamReader(new FileInputStream(new File(
                                    "/proc/mounts"))));
            String dataDir = Environment.getDataDirectory().getAbsolutePath();
            String rootDir = Environment.getRootDirectory().getAbsolutePath();
            while (true) {
                String s = bufferedreader.readLine();
                if (s == null) {
                    break;
                }
                // Keeps a line only if its device starts with /dev, it mentions vold, and it
                // contains none of /asec, mmcblk or loop.
                if (s.startsWith("/dev") && !s.contains("/asec")) {
                    if (!s.contains("vold")) {
                        continue;
                    }
                    if (s.contains("mmcblk")) {
                        continue;
                    }
                    if (s.contains("loop")) {
                        continue;
                    }
                    // The second space-separated field is the mount point: for the line
                    // /dev/block/vold/8:1 /mnt/usb vfat rw 0 0 it is /mnt/usb. The system root,
                    // data, /cache, /persist and /preload mounts are dropped.
                    String[] split = s.split(" ");
                    if (split[1].equals(rootDir) || split[1].equals(dataDir)
                            || split[1].equals("/cache")
                            || split[1].equals("/persist")
                            || split[1].equals("/preload")) {
                        continue;
                    }

                    result.add(split[1]);
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan but keeps the mount points already gathered, so the caller
            // gets a partial or empty list, not null. This includes a missing file or a line with
            // no space, where split[1] throws.
            e.printStackTrace();
        } finally {
            if (bufferedreader != null) {
                try {
                    bufferedreader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }
    
	public static long getTotalStorageSize() {
		ArrayList<String> mountPoints = getMountPoints();
		long size = 0;

		if (mountPoints != null) {
			for (String mountPoint : mountPoints) {
				try {
					StatFs stat = new StatFs(mountPoint);
					// Same loop as the available-size sum, but it counts every block rather than
					// only the free ones.
					size += (long) stat.getBlockSize()
							* (long) stat.getBlockCount();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}
}
