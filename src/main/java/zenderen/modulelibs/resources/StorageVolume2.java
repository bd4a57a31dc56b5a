/*
 * Describes three storage areas — primary external storage, the data partition and a removable
 * card found by reading /proc/mounts — and reports their path and byte counts. Each StorageType
 * fixes its directory and mounted flag when the enum is initialized, so a later mount or unmount
 * is not reflected. Instances from the factory methods delegate to their type: getPath gives null
 * when the area is unmounted, and getStats turns the type's StatFs into byte totals, with zeros
 * when no StatFs is available.
 */
package zenderen.modulelibs.resources;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class StorageVolume2 {

	private StorageType storageType;
	
	public enum StorageType {
		/**
		 * Mounted state is read once, at enum initialization.
		 */
		EXTERNAL_STORAGE(Environment.getExternalStorageDirectory(), Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)),
		DATA_STORAGE(Environment.getDataDirectory(),true),
		/**
		 * The mounted flag is true exactly when the card lookup finds a mount point.
		 */
		EXTERNAL_MOVEABLE_STORAGE(findExternalSdcardDir(), findExternalSdcardDir() != null);
		
		private File dir;
		private boolean mounted = false;

		StorageType(File dir, boolean mounted) {
			this.dir = dir;
			this.mounted = mounted;
		}
		
		/**
		 * Null for the removable type when no card was found.
		 */
		public final File getDir() {
			return this.dir;
		}
		
		public final String getPathIfMounted() {
			return mounted ? this.dir.getAbsolutePath() : null;
		}
		
		public final StatFs getStatFs() {
			try {
				if (this.dir == null)
					return null;
				
				// StatFs throws IllegalArgumentException for an unusable path, which maps to null;
				// an unmounted type also yields null.
				StatFs fs = new StatFs(dir.getAbsolutePath());
				return mounted?fs:null;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}
	
	public static final class StorageStats {
		
		private final long total;
		private final long free;
		private final long used;
		private StorageStats(StatFs statFs) {
			// Block size and count are widened to long before multiplying: 4096-byte blocks times
			// 1,000,000 blocks is 4,096,000,000 bytes, beyond the int range.
			this.total = (statFs == null)?0:((long)statFs.getBlockSize() * (long)statFs.getBlockCount());
			this.free = (statFs == null)?0:((long)statFs.getBlockSize() * (long)statFs.getFreeBlocks());
			// Derived from the other two, so used plus free always equals total; all three are 0
			// for a null StatFs.
			this.used = total - free;
		}
		
		public final long getTotal() {
			return total;
		}
		public final long getUsed() {
			return used;
		}
		public final long getFree() {
			return free;
		}
	}
	
	public final StorageStats getStats() {
		// Each call queries the file system afresh; nothing is cached.
		return new StorageStats(this.storageType.getStatFs());
	}

	public final String getPath() {
		return this.storageType.getPathIfMounted();
	}
	
	private StorageVolume2(StorageType name) {
		this.storageType = name;
	}
	
	public static StorageVolume2 externalStorage() {
		return new StorageVolume2(StorageType.EXTERNAL_STORAGE);
	}
	
	public static StorageVolume2 moveableStorage() {
		return new StorageVolume2(StorageType.EXTERNAL_MOVEABLE_STORAGE);
	}
	
	public static StorageVolume2 dataStorage() {
		return new StorageVolume2(StorageType.DATA_STORAGE);
	}
	
        /**
         * find the external sdcard
         *
         * @return the mount point, NULL if not found
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static File findExternalSdcardDir() {
            BufferedReader bufferedReader = null;
            File mFile = null;
            try {
                // Each /proc/mounts line holds device, mount point, file system type and options
                // separated by spaces, e.g. /dev/block/vold/public /storage/sdcard1 vfat rw gives
                // the device and path from the first two fields.
                File mountFile = new File("/proc/mounts");
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(mountFile)));
                String buffer;
                ArrayList<MountDevice> datas = new ArrayList<MountDevice>(3);
                String sdPathIn = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                String romPath = Environment.getRootDirectory()
                        .getAbsolutePath();
                String dataPath = Environment.getDataDirectory()
                        .getAbsolutePath();
                while ((buffer = bufferedReader.readLine()) != null) {
                    // Only lines for devices under /dev are considered; any line mentioning /asec,
                    // mmcblk or loop is dropped.
                    if (buffer.startsWith("/dev") && !buffer.contains("/asec") && !buffer.contains("mmcblk") && !buffer.contains("loop")) {
                        String[] splits = buffer.split(" ");
                        // Mount points equal to the primary external storage, system root, data,
                        // /cache, /persist or /preload are never candidates, and the platform must
                        // report the rest as removable.
                        if (!splits[1].equals(sdPathIn) && !splits[1].equals(romPath) && !splits[1].equals(dataPath) && !splits[1].equals("/cache")
                                && !splits[1].equals("/persist") && !splits[1].equals("/preload") && isRemovableVolume(splits[1])) {
                            datas.add(new MountDevice(splits[0], splits[1]));
                            Log.d("DeviceDisk","----> "+buffer);
                        }
                    }
                }
                if (!datas.isEmpty()) {
                    File mFileOne = null;
                    // With several candidates the first one outside the primary external path
                    // wins, and if all lie under it mFile stays null; a single candidate is taken
                    // even when it is nested there.
                    if (datas.size() > 1) {
                        // take the first mount point outside the primary external storage
                        for (MountDevice device : datas) {
                            if (device.path.startsWith(sdPathIn)) {
                                continue;
                            }
                            mFileOne = new File(device.path);
                            if (mFileOne != null) {
                                break;
                            }
                        }
                        mFile = mFileOne;
                    } else {
                        mFile = new File(datas.get(0).path);
                    }
                    if (mFile != null) {
                        Log.d("DeviceDisk","external sd="+mFile.getAbsolutePath());
                    }
                } else {
                	Log.d("DeviceDisk","No External Sdcard");
                }
            } catch (Exception e) {
            } finally {
                // Closing in finally releases the reader on both success and failure.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
            // An exception while reading, e.g. a line with no second field, is swallowed and
            // leaves mFile null.
            return mFile;
        }
	
	/**
	 * A mount counts as the card only where the platform knows it as a removable storage volume;
	 * other block-device mounts (the host's own file systems, say) are not walked or cleaned.
	 */
	private static boolean isRemovableVolume(String path) {
		try {
			return Environment.isExternalStorageRemovable(new File(path));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static final class MountDevice {
        final String device;
        final String path;

        public MountDevice(String device, String path) {
            this.device = device;
            this.path = path;
        }
    }
}
