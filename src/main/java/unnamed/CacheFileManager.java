/*
 * Manages the app's cache directory. A shared instance, built on the first getInstance call, holds
 * the cache directory, resolves a picked content or file Uri to a filesystem path, and copies
 * files or streams into the cache under a given name. copyFileFromUri chains getPath, copyFile and
 * writeStreamToFile, so a Uri that resolves to an empty or unreadable path yields false.
 * clearCache and deleteRecursive wipe the directory tree and then recreate the cache root.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lannedor.mbank.MBankApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheFileManager {

    /**
     * Shared instance; null until the first getInstance call creates it.
     */
    public static CacheFileManager instance = null;
    public File cacheDir;

    public CacheFileManager(){
        // Reads the cache directory from the application context and creates it if missing, so
        // appContext must be set before the first instance is built.
        cacheDir = MBankApplication.appContext.getCacheDir();
        cacheDir.mkdirs();
    }

    public static CacheFileManager getInstance(){
        if(instance == null){
            instance = new CacheFileManager();
        }

        return instance;
    }

    /**
     * Deletes the cache directory and its contents, then recreates the directory; ignores any failure.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
            // deleteRecursive also removes the root directory itself, so it is recreated here for
            // later writes through cacheDir.
            cacheDir.mkdirs();
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Depth-first delete: children go before their parent because File.delete fails on a non-empty
     * directory. It stops at the first child that fails and returns false, leaving the rest in
     * place. A null path, or one that is neither a file nor a directory (for example a missing
     * one), returns false.
     */
    public final boolean deleteRecursive(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        }else if(dir!= null && dir.isFile()) {
            return dir.delete();
        }else {
            return false;
        }
    }

    /**
     * Returns "" when uri is null or no case below applies. Document Uris (API 19 and up) are
     * handled by provider authority, and other Uris by scheme: content Uris are queried for the
     * _data column, and file Uris give their own path.
     */
    public String getPath(Activity activity, Uri uri) {
        String selectedImagePath = "";
        if(uri == null){
            return selectedImagePath;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(activity, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form type:rest, e.g. primary:Download/a.pdf gives type
                // primary and the path <external storage>/Download/a.pdf. Any other type falls
                // through to "".
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A download id that doesn't parse as a long can't be mapped and gives "".
                try {
                    // The numeric document id is appended to the public downloads content Uri, and
                    // that row's _data column is read.
                    return getDataColumn(activity, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                } catch (NumberFormatException e) {
                    return selectedImagePath;
                }
            }else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media ids also have the form type:id; e.g. image:42 selects the images table and
                // queries _id=42.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Types other than image, video or audio have no table to query.
                if (contentUri == null) {
                    return selectedImagePath;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                return getDataColumn(activity, contentUri, selection, selectionArgs);
            }
        }else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    // For this provider authority the last path segment is returned as the path,
                    // without a query.
                    return uri.getLastPathSegment();
                }
                return getDataColumn(activity, uri, null, null);
            }else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return selectedImagePath;
    }

    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Queries uri for the single _data column with the given selection and returns the first row's
     * value. It returns "" when the cursor is null or empty, and finally closes the cursor in
     * every case. getColumnIndexOrThrow throws when the provider has no such column.
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    /**
     * Resolves fileName directly under cacheDir, the same layout writeStreamToFile writes to, so
     * names given to both refer to the same file.
     */
    public File getCacheFile(String fileName){
        return new File(cacheDir.getAbsolutePath() + File.separator + fileName);
    }

    public boolean copyFileFromUri(Activity activity, Uri uri, String fileCode){
        // An unresolved Uri gives new File(""), which does not exist, so copyFile returns false.
        File selectedFile = new File(getPath(activity, uri));
        return copyFile(selectedFile, fileCode);
    }

    /**
     * Returns false when the source is missing or cannot be opened. Otherwise it returns the
     * result of writeStreamToFile, which closes the stream opened here.
     */
    public boolean copyFile(File selectedFile, String fileCode){
        if(!selectedFile.exists()){
            return false;
        }

        try {
            FileInputStream fis = new FileInputStream(selectedFile);
            return writeStreamToFile(fis, fileCode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the whole stream into cacheDir/fileName in 1024-byte chunks, replacing any existing
     * file. Both streams are closed in finally. Any exception during open, copy or close is
     * printed and turns into false.
     */
    public boolean writeStreamToFile(InputStream is, String fileName){
        try {

            File file = new File(cacheDir.getAbsolutePath() + File.separator + fileName);

            OutputStream outputStream = null;
            try
            {
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount;

                while (true) {
                    // read returns -1 at end of stream. Only the byteCount bytes actually read are
                    // written, so a final partial chunk is not padded.
                    if (!((byteCount = is.read(buffer)) != -1)) break;

                    outputStream.write(buffer, 0, byteCount);
                }

                outputStream.flush();

                return true;

            }finally{
                is.close();
                if (outputStream != null) outputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
