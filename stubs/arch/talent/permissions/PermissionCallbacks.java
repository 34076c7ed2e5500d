// Stand-in for the PermissionsDog library's arch.talent.permissions.PermissionCallbacks (not served here).
package arch.talent.permissions;

import android.support.annotation.NonNull;

import java.util.List;

public interface PermissionCallbacks {
    void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermissions, boolean allGranted);

    void onPermissionDenied(int requestCode, @NonNull List<String> deniedPermissions,
                            @NonNull List<String> permanentlyDeniedPermissions);
}
