package unnamed;

/**
 * Receives the results of permission requests.
 */
public interface PermissionResultListener{
    /**
     * permissions and grantResults are index-aligned, as in the platform callback.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
