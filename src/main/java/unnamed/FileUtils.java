package unnamed;

import java.io.File;

/**
 * File helpers of the logout path.
 */
public class FileUtils {

    /**
     * Deletes the file, or the directory with everything under it.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
