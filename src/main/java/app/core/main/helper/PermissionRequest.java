package app.core.main.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: new PermissionRequest().request(activity, title, permissions...).setCallback(cb).
 * Permissions already held are not asked for again; the rest are requested by a headless fragment,
 * so the activity needs no onRequestPermissionsResult. onGranted gets every permission when all are
 * held, onDenied the ones refused.
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest";
    private FragmentActivity activity;
    private String[] permissions;

    public interface PermissionCallback {
        void onGranted(List<String> permissionList);

        void onDenied(List<String> permissionList);
    }

    /** title names the permissions (e.g. "存储空间"); the system's own dialog asks, so it is not shown. */
    public PermissionRequest request(Activity activity, String title, String... permissions) {
        // The cast throws ClassCastException unless the activity is a FragmentActivity, which the
        // headless fragment needs.
        this.activity = (FragmentActivity) activity;
        this.permissions = permissions;
        return this;
    }

    /**
     * The request starts here, not in request(), which must come first: until then permissions is
     * null.
     */
    public void setCallback(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Permissions the system no longer grants count as held, so they are never requested
            // and never reported denied.
            if (!notGrantedAnyMore(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // The full list, including any permission skipped because it is no longer granted.
            callback.onGranted(Arrays.asList(permissions));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        // commitNow attaches the fragment synchronously, so requestPermissions below has a host.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        // Only the missing permissions are asked for; request code 1 is not checked in the result.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /**
     * Storage permissions the system no longer grants to this target SDK: writing to the pictures
     * store goes through MediaStore from Android 10, and picking images needs no permission from 13.
     */
    private static boolean notGrantedAnyMore(String permission) {
        return (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                || (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    /** Receives the result of the request, hands it to the callback and removes itself. */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            // Removed before anything else, so it goes even without a callback; state loss is
            // allowed because the result may arrive after the activity saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                // A permission with no matching result counts as denied.
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) denied.add(asked[i]);
            }
            if (denied.isEmpty()) {
                // Reports every permission passed in, not only the ones that were asked for.
                callback.onGranted(Arrays.asList(permissions));
            } else {
                callback.onDenied(denied);
            }
        }
    }
}
