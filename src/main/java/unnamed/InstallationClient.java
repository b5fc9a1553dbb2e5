package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Every call returns a Task that completes later. Results must be read through the Task.
 */
public interface InstallationClient {

  /**
   * Get the installation Id of the current client
   */
  @NonNull
  Task<String> getId();
  /**
   * Delete the installation.
   */
  @NonNull
  Task<Void> delete();

  /**
   * Get an authorization token for the installation.
   * @param forceRefresh force to get a new token
   */
  @NonNull
  Task<InstallationToken> getToken(boolean forceRefresh);
}
