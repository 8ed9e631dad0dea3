package app.react;

/**
 * An interface for a listener that can be hooked to the {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
 * method. Components that desire to know when permissions have been granted can implement this and then tell the
 * {@link PermissionAwareActivity} that this listener should be used when the permission result is fulfilled.
 */
public interface PermissionListener {
    /**
     * Can be hooked up to the
     * {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * method of an {@link android.app.Activity}. Implement this method just as you would in an activity
     * when deciding if you want to handle the permission result.
     *
     * @return True if the result was handled, false otherwise.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
