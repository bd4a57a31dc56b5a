package zenderen.modulelibs.diskmgr.database;

import android.content.Context;

import com.lenovo.safecenter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled raw opti_db resource to databases/galdevio.opti.db under the app's data
 * directory, the file name both SQLite helpers open.
 */
public final class DatabaseCopier {
	private static String dbDirName  = "databases";
	private static String dbFilePath = "databases/galdevio.opti.db";
	
    public static void copyDatabase(Context context) {
    	InputStream is = context.getResources().openRawResource(R.raw.opti_db);
    	try {
    		String sDataDir = context.getApplicationInfo().dataDir;
    		// the full paths are built anew on each call; the relative ones above stay as they are
    		String dirPath, filePath;
    		// dataDir may or may not end in "/"; both branches give a path like
    		// "/data/data/pkg/databases/galdevio.opti.db".
    		if(sDataDir.endsWith("/")){
    			dirPath = sDataDir+dbDirName;
    			filePath = sDataDir+dbFilePath;
    		}else{
    			dirPath = sDataDir+"/"+dbDirName;
    			filePath = sDataDir+"/"+dbFilePath;
    		}
    		// FileOutputStream throws FileNotFoundException when the parent directory is missing,
    		// so it is created first.
    		File file = new File(dirPath);
			if(!file.exists()){
				file.mkdirs();
			}
			
			//sqlite数据库存在databases目录下,数据库文件名为ledroid.opti.db
			FileOutputStream fos = new FileOutputStream(filePath, false);

			//读流
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				//写流
				fos.write(buffer, 0, len);
			}
			
			fos.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
