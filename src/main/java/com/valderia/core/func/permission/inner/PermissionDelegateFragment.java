/*
 * Fragment added to the activity's content view that shows a hint line and asks for runtime
 * permissions one at a time. requestPermission stores the beans and the callback, then runs its
 * work at once or queues it until onViewCreated sets hasAttached, because the fragment is added by
 * an asynchronous transaction. Each request goes through showGrantView with one shared request
 * code. onRequestPermissionsResult records denials, stores a refused flag for each permission
 * through PermissionHelper, and then either moves curIndex to the next bean or reports the outcome
 * to the callback stored under callbackKey.
 */
package com.valderia.core.func.permission.inner;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valderia.core.R;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.PermissionCallBack;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import branelin.androidx.core.content.ContextCompat;

public class PermissionDelegateFragment extends Fragment {

    /**
     * Shared by every single-permission request; results that carry any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 10001;
    /**
     * Collects the name of every permission refused in the current request and is passed to onDenied.
     */
    private final List<String> deniedList = new ArrayList<>();
    private TextView tvPurposeContent;
    /**
     * Work that requestPermission queued before the view existed; it is run in onViewCreated.
     */
    private List<Runnable> mRunnables;
    /**
     * Callbacks keyed by the concatenated permission names built by PermissionHelper.array2String.
     */
    private HashMap<String, PermissionCallBack> callBacks;
    /**
     * Once true, requestPermission runs its work at once instead of queuing it.
     */
    private boolean hasAttached;

    private String callbackKey;
    private PermissionPurposeBean[] permissionPurposeBeans;
    /**
     * Index of the bean being requested. Each requestPermission call resets it to 0, and each
     * non-empty result advances it by one.
     */
    private int curIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("permission", "PermissionDelegateFragment---onCreateView");
        // tvPurposeContent must be set before showGrantView runs, which is why work waits for
        // onViewCreated.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_permission_hint_view, container, false);
        tvPurposeContent = view.findViewById(R.id.tv_hint_content);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d("permission", "PermissionDelegateFragment---onViewCreated");
        hasAttached = true;
        // Queued runnables run in insertion order; an exception in one is printed and skips the
        // rest.
        try {
            if (mRunnables != null && !mRunnables.isEmpty()) {
                for (int i = 0; i < mRunnables.size(); i++) {
                    mRunnables.get(i).run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Activity activity = getActivity();
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array only logs an error. curIndex does not advance and no callback
            // fires.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permissions[i]);
                    }

                    // Every permission in the result gets a stored flag: true when refused, false
                    // when granted, so a later grant clears an earlier refusal.
                    PermissionHelper.setPermissionRefused(activity, permissions[i], grantResults[i] != PackageManager.PERMISSION_GRANTED);
                }
                int size = permissionPurposeBeans.length;
                // Example with two beans: the first result makes curIndex 1, which is below 2, so
                // the second bean is shown. The second result makes it 2, so the callback is
                // chosen.
                if (++curIndex < size) {//申请下一个权限
                    showGrantView(permissionPurposeBeans[curIndex]);
                } else {
                    PermissionCallBack callBack = callBacks.get(callbackKey);
                    if (callBack != null) {
                        // A single denial in the run reports onDenied and also sets the global
                        // refused preference; otherwise onGranted fires.
                        if (deniedList.size() > 0) {
                            PermissionHelper.setHasRefused(activity);
                            callBack.onDenied(deniedList);
                        } else {
                            callBack.onGranted();
                        }
                    }
                }
            } else {
                LogUtil.e("permission", "onRequestPermissionsResult---grant result size is 0");
            }
        }
    }

    /**
     * Builds a runnable that checks each permission against context. If all are granted it calls
     * onGranted with no view shown; otherwise it registers the callback and shows the first grant
     * view.
     */
    public void requestPermission(final Context context, final PermissionCallBack callBack, final PermissionPurposeBean[] permissionPurposeBeans) {
        curIndex = 0;
        deniedList.clear();
        this.permissionPurposeBeans = permissionPurposeBeans;

        if (mRunnables == null) {
            mRunnables = new ArrayList<>();
        }
        if (callBacks == null) {
            callBacks = new HashMap<>();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<PermissionPurposeBean> needGrantList = new ArrayList<>();
                // Holds every name, already-granted ones included, so the callback key covers the
                // whole request.
                String[] array = new String[permissionPurposeBeans.length];
                for (int i = 0; i < permissionPurposeBeans.length; ++i) {
                    array[i] = permissionPurposeBeans[i].getPermissionName();
                    if (ContextCompat.checkSelfPermission(context, permissionPurposeBeans[i].getPermissionName())
                            != PackageManager.PERMISSION_GRANTED) {
                        needGrantList.add(permissionPurposeBeans[i]);
                    }
                }
                if (needGrantList.size() > 0) {
                    callbackKey = PermissionHelper.array2String(array);
                    callBacks.put(callbackKey, callBack);
                    PermissionDelegateFragment.this.permissionPurposeBeans = needGrantList.toArray(new PermissionPurposeBean[0]);

                    showGrantView(needGrantList.get(curIndex));
                } else {
                    callBack.onGranted();
                }
            }
        };
        // Before onViewCreated the text view is still null, so the work is queued instead.
        if (hasAttached) {
            runnable.run();
        } else {
            mRunnables.add(runnable);
        }
    }

    private void showGrantView(PermissionPurposeBean permissionPurposeBean) {
        // Hint text is the localized prefix followed directly by the bean's purpose title.
        tvPurposeContent.setText(getResources().getString(R.string.mobile_permission_hint_for) + permissionPurposeBean.getPurposeTitle());
        // Below API 23 no request is sent and no result arrives, so on that path no callback
        // fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{permissionPurposeBean.getPermissionName()}, PERMISSION_REQUEST_CODE);
        } else {
            LogUtil.e("permission", "The permissions module does not support this system version");
        }
    }

}
