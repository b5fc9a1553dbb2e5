/*
 * Adds nothing to BaseFileStore; it only forwards the three constructor arguments.
 */
package unnamed;

import java.io.File;

public class FileBackedStore extends BaseFileStore {

  public FileBackedStore(File file, File lockFile, FileNamer configuration) {
    super(file, lockFile, configuration);
  }
}
