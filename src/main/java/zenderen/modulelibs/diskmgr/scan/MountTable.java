/*
 * Reads /proc/mounts once, when the class is first used, and answers whether a path is exactly one
 * of the listed mount points. In each line, the first space-separated field is the device and the
 * second is the mount point. Entries are stored both as mount point to device and as device to a
 * list of its mount points. An IOException leaves whatever was parsed before it.
 */
package zenderen.modulelibs.diskmgr.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MountTable
{
	private static HashMap<String, String> mountToDevice = new HashMap<String, String>(
			10);

	private static HashMap<String, List<String>> deviceToMounts = new HashMap<String, List<String>>(
			10);

	static
	{
		BufferedReader mountPointReader = null;
		try
		{
			mountPointReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File("/proc/mounts"))));
			for (String buffer = null; (buffer = mountPointReader.readLine()) != null;)
			{
				// A mount point listed twice keeps the device from its later line.
				mountToDevice.put(buffer.split(" ")[1], buffer.split(" ")[0]);

				// The mount points of one device accumulate in one list, in file order.
				List<String> mountList = deviceToMounts.get(buffer.split(" ")[0]);
				if(mountList == null)
				  mountList = new ArrayList<String>(1);
				
				mountList.add(buffer.split(" ")[1]);
				deviceToMounts.put(buffer.split(" ")[0], mountList);				
				
			}
		} catch (IOException e)
		{
		} finally
		{
			FileUtils2.closeQuietly(mountPointReader);
		}
	}

	/**
	 * Only an exact string match counts, so a subdirectory of a mount point, a path with a
	 * trailing slash and null all return false.
	 */
	public static boolean isMountPoint(String dir)
	{
		String mountPoint = null;
		if (dir != null && mountToDevice.containsKey(dir))
		{
			mountPoint = mountToDevice.get(dir);
		}
		return mountPoint != null;
	}
}
