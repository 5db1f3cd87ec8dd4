/*
 * Resolves a Uri to a file path, and saves a Bitmap as a JPEG into the app's private files
 * directory.
 */
package baseframe.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具
 */
public class FileUtilTool {

    //由 Uri 取得文件的路径
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // The cursor is closed whenever one was returned, whether or not a path was found.
                cursor.close();
            }
        }
        // Other schemes, such as http, match neither branch and return null.
        return path;
    }

    //把图片存入应用的储存空间,返回文件路径
    public static String saveRomFile(Context context, String fileName, Bitmap bitmap) throws IOException {
        // A file with the same name is overwritten, and context.getFilesDir() is private to the
        // app.
        File file = new File(context.getFilesDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 80 drops any alpha channel. The stream is closed even if compress
            // throws, and an IOException goes to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
