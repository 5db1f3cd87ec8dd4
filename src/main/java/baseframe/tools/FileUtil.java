/*
 * Writes a string as UTF-8 to a file in a folder on external storage, creating the folder when it
 * is missing.
 */
package baseframe.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡文件读写
 */
public class FileUtil {

	/**
	 * 把content写入SD卡 dir/fileName，cover为true时覆盖原文件，否则追加；成功返回true
	 */
	public static boolean writeToSDCardFile(String dir, String fileName, String content, boolean cover) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// The method fails early only when the folder is absent and cannot be created.
		if (!folder.exists() && !folder.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			// The append flag is the inverse of cover: cover=true truncates the file, and false
			// appends to it.
			out = new FileOutputStream(new File(folder, fileName), !cover);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed in finally, so a failed write still releases it. A failure to
			// close is only logged, and the result already chosen stands.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
