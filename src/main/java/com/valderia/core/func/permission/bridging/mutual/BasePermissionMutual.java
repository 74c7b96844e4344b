/*
 * Holds the purpose beans and the linked action, and is the object callers start a request on.
 * askPermission drops calls made within one second of the previous call across all instances. It
 * calls back at once when every permission is already held; otherwise it resets
 * PermissionManager's step counter and calls the subclass's showView. loopRequestPermission does
 * the same check and show without the guard or the reset, for the repeat dialogs after a forced
 * denial.
 */
package com.valderia.core.func.permission.bridging.mutual;

import android.content.Context;

import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.bridging.PermissionActionWithThreeWindow;
import com.valderia.core.func.permission.info.PermissionBean;
import com.valderia.core.func.permission.inner.PermissionHelper;
import com.valderia.core.func.permission.inner.PermissionManager;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.permission.inteface.IPermissionAction;
import com.valderia.core.utils.LogUtil;

import java.util.Arrays;

public abstract class BasePermissionMutual implements IPermissionAction {
    /**
     * Static, so the one-second guard is shared by every instance and every permission group; -1
     * means no ask has happened yet.
     */
    private static long lastAskTimeStamp = -1;

    private final PermissionPurposeBean[] purposeBeans;

    //双系统窗口还是三系统窗口让PermissionBean.isSdkWindowFirst属性去控制
    private PermissionBean bean;
    protected IPermissionAction mPermissionAction;

    public BasePermissionMutual(IPermissionAction permissionAction, PermissionPurposeBean[] purposeBeans) {
        this.purposeBeans = purposeBeans;
        this.mPermissionAction = permissionAction;
        // Links the action back to this wrapper; the action's getMutual and its force check depend
        // on this.
        this.mPermissionAction.setMutual(this);
        // A bean from PermissionHelper takes precedence. Only when it is null is a default built,
        // with isSdkWindowFirst true for any action other than the three-window one.
        this.bean = PermissionHelper.getPermissionBean();
        if (bean == null) {
            bean = new PermissionBean();
            bean.setPurposeBeans(purposeBeans);
            bean.setSdkWindowFirst(!(permissionAction instanceof PermissionActionWithThreeWindow));
        }
    }

    public PermissionBean getBean() {
        return bean;
    }

    public void setBean(PermissionBean bean) {
        this.bean = bean;
    }

    public PermissionPurposeBean[] getPurposeBeans() {
        return purposeBeans;
    }

    public IPermissionAction getPermissionAction() {
        return mPermissionAction;
    }

    @Override
    public void askPermission(Context context, IPermRequestCallBack callBack) {
        long costTime = System.currentTimeMillis() - lastAskTimeStamp;
        LogUtil.d(PermissionFactory.TAG, "askPermission---costTime:" + costTime + "---purposeBean:" + Arrays.toString(purposeBeans));
        // Example: a second call 400 ms after the first has costTime 400, which is under 1000, so
        // it returns without invoking the callback at all.
        if (lastAskTimeStamp != -1 && costTime < 1000) {
            LogUtil.d(PermissionFactory.TAG, "askPermission---duplicate click");
            return;
        }
        lastAskTimeStamp = System.currentTimeMillis();
        // The Ext wrapper forwards both methods unchanged; a plain callback is passed through as
        // it is.
        IPermRequestCallBack finalCallBack = callBack instanceof IPermRequestCallBackExt ? new IPermRequestCallBackExt() {
            @Override
            public void onCancel() {
                ((IPermRequestCallBackExt) callBack).onCancel();
            }

            @Override
            public void onFinishPermissionAsk() {
                callBack.onFinishPermissionAsk();
            }
        } : callBack;
        try {
            if (PermissionHelper.hasAllPermission(context, purposeBeans)) {
                callBack.onFinishPermissionAsk();
            } else {
                // Reset only on a fresh ask, never on loop repeats.
                PermissionManager.sStepAtomicInteger.set(0);
                showView(context, finalCallBack);
            }
        } catch (Exception e) {
            LogUtil.e(PermissionFactory.TAG, "askPermission---showView error:" + e);
        }
    }

    public void loopRequestPermission(Context context, IPermRequestCallBack callBack) {
        try {
            if (PermissionHelper.hasAllPermission(context, purposeBeans)) {
                callBack.onFinishPermissionAsk();
            } else {
                showView(context, callBack);
            }
        } catch (Exception e) {
            LogUtil.e(PermissionFactory.TAG, "loopRequestPermission---showView error:" + e);
        }
    }

    @Override
    public void setMutual(BasePermissionMutual mutual) {
    }

}
