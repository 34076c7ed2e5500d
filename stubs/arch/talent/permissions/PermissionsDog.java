// Stand-in for the PermissionsDog library's arch.talent.permissions.PermissionsDog (not served here):
// a runtime-permission request with the library's builder chain. Permissions already granted answer
// at once; the others go through the system request (from a headless fragment, so the activity's own
// onRequestPermissionsResult hands the answer on) and answer onPermissionGranted when all are granted,
// else onPermissionDenied. It asks once: the retry, rationale and notice options are accepted and
// not acted on.
package arch.talent.permissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionsDog {
    private static final int REQUEST_CODE = 0x2d09;
    private static final String FRAGMENT_TAG = "arch.talent.permissions.request";
    private static final PermissionsDog sDefault = new PermissionsDog();

    private PermissionsDog() {
    }

    public static PermissionsDog getDefault() {
        return sDefault;
    }

    public Chain newChain(FragmentActivity activity) {
        return new Chain(activity);
    }

    public static final class Chain {
        private final FragmentActivity mActivity;
        private String[] mPermissions = new String[0];
        private PermissionCallbacks mCallbacks;

        Chain(FragmentActivity activity) {
            mActivity = activity;
        }

        public Chain requestPermissions(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public Chain maxRetryCount(int count) {
            return this;
        }

        public Chain ignoreExceptions() {
            return this;
        }

        public Chain maxRationCount(int count) {
            return this;
        }

        public Chain showRationAutomic(boolean automatic) {
            return this;
        }

        public Chain noticeOnDeniedPermanently(boolean notice) {
            return this;
        }

        public Chain callback(PermissionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Request build() {
            return new Request(mActivity, mPermissions, mCallbacks);
        }
    }

    public static final class Request {
        private final FragmentActivity mActivity;
        private final String[] mPermissions;
        private final PermissionCallbacks mCallbacks;

        Request(FragmentActivity activity, String[] permissions, PermissionCallbacks callbacks) {
            mActivity = activity;
            mPermissions = permissions;
            mCallbacks = callbacks;
        }

        public void request() {
            List<String> missing = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (mCallbacks != null) {
                    mCallbacks.onPermissionGranted(REQUEST_CODE, Arrays.asList(mPermissions), true);
                }
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.mCallbacks = mCallbacks;
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Headless fragment that makes the system request and hears its answer. */
    public static final class RequestFragment extends Fragment {
        PermissionCallbacks mCallbacks;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> permanentlyDenied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        permanentlyDenied.add(permissions[i]);
                    }
                }
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (mCallbacks == null) {
                return;
            }
            // An interrupted request answers with empty arrays: that counts as denied.
            if (denied.isEmpty() && !granted.isEmpty()) {
                mCallbacks.onPermissionGranted(requestCode, granted, true);
            } else {
                mCallbacks.onPermissionDenied(requestCode, denied, permanentlyDenied);
            }
        }
    }
}
