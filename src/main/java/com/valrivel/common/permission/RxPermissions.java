/*
 * Checks and requests runtime permissions as a single-value RxJava 1 Observable. Each subscription
 * first checks the grants. If any are missing on API 23+, it adds a retained, invisible
 * PermissionFragment to the Activity and returns an AsyncSubject. The fragment requests the
 * permissions, removes itself when the result arrives, and then emits whether all were granted.
 */
package com.valrivel.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.AsyncSubject;

/**
 * 运行时权限申请（RxJava 1）。<br>
 * <br>
 * 调用方式:RxPermissions.getInstance(context).request(权限...).subscribe(new Action1&lt;Boolean&gt;(){...});<br>
 * 订阅后检查权限：全部已授予时直接发出 true；否则（API 23 以上）在 context 所属的 Activity 上
 * 挂一个不可见的 Fragment 弹出系统申请框，用户选择后在主线程发出“是否全部授予”。
 * context 不是 Activity 时无法申请，发出 false。
 */
public class RxPermissions {

    /**
     * Every request adds a new fragment under this same tag; the tag is never looked up.
     */
    private static final String FRAGMENT_TAG = "RxPermissionsFragment";
    /**
     * The fragment compares this code so it can ignore results that belong to other requests.
     */
    private static final int REQUEST_CODE = 42;

    private final Context mContext;

    private RxPermissions(Context context) {
        this.mContext = context;
    }

    /**
     * 获取绑定到 context 的实例；需要弹出申请框时 context 应为 Activity
     */
    public static RxPermissions getInstance(Context context) {
        // Returns a new, stateless instance on every call; nothing is cached per context.
        return new RxPermissions(context);
    }

    /**
     * 申请权限，订阅时才开始检查和申请，只发出一个结果
     *
     * @param permissions 权限名，如 Manifest.permission.CAMERA
     * @return 全部授予为 true，否则为 false
     */
    public Observable<Boolean> request(final String... permissions) {
        // Nothing runs until subscription. Each subscription checks again and, if needed, shows a
        // new dialog.
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                if (isGranted(permissions)) {
                    return Observable.just(true);
                }
                // Below API 23 a missing permission cannot be requested at runtime, and a
                // non-Activity context has no FragmentManager to host the fragment.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(mContext instanceof Activity)) {
                    return Observable.just(false);
                }
                // AsyncSubject emits only its last value, once completed. Each subscriber
                // therefore gets exactly one Boolean, even if it subscribes after the result.
                AsyncSubject<Boolean> subject = AsyncSubject.create();
                PermissionFragment fragment = new PermissionFragment();
                fragment.mPermissions = permissions;
                fragment.mSubject = subject;
                FragmentManager fm = ((Activity) mContext).getFragmentManager();
                // commitAllowingStateLoss lets the add happen after onSaveInstanceState without
                // throwing, though the transaction may then be lost.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                return subject;
            }
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            // Checks this app's own pid and uid and stops at the first missing grant. An empty
            // permission list counts as granted.
            if (mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 不可见的 Fragment：挂上 Activity 后申请权限，收到结果后发出并移除自己
     */
    public static class PermissionFragment extends Fragment {
        String[] mPermissions;
        AsyncSubject<Boolean> mSubject;

        public PermissionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, so a configuration change keeps the same instance with mPermissions and
            // mSubject intact.
            setRetainInstance(true);
            // A fragment created without these fields has no subscriber waiting for it.
            if (mPermissions == null || mSubject == null) {
                // 系统重建出的空实例，没有等待结果的订阅者
                remove();
                return;
            }
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mSubject == null) {
                return;
            }
            // A null or empty grantResults counts as denied. The loop then requires every entry to
            // be granted: for example, [GRANTED, DENIED] gives false.
            boolean granted = grantResults != null && grantResults.length > 0;
            if (granted) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // The subject is taken and cleared before emitting, so a repeated callback finds
            // mSubject null and returns at the check above.
            AsyncSubject<Boolean> subject = mSubject;
            mSubject = null;
            remove();
            subject.onNext(granted);
            subject.onCompleted();
        }

        private void remove() {
            // The fragment manager is null once the fragment is detached, and then there is
            // nothing to remove from.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
