package app.react;

/**
 * An interface for Activity's to implement whenever they have methods that take a
 * {@link PermissionListener} and intend on requesting a permission via
 * {@link #requestPermissions(String[], int, PermissionListener)}.
 */
public interface PermissionAwareActivity {
    /**
     * Call in place of the normal {@link android.app.Activity#requestPermissions(String[], int)} method. Will request the permissions
     * from the user as normal but also keeps track of a listener that will be
     * used when permissions are granted.
     */
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);

    /**
     * A wrapper for
     * {@link android.app.Activity#shouldShowRequestPermissionRationale(String)}
     */
    boolean shouldShowRequestPermissionRationale(String permission);
}
