/*
 * Runs the QIANGUO login as a task and maps its result onto the addition-login listener. login
 * starts QianGuoLoginTask through BaseTask.runTask, and the task calls QianGuoManager.login.
 * QianGuoManager.login reports a user cancel as success with a cancel-flagged account, so onFinish
 * must check isCancel before treating the account as a real login. Logout forwards to
 * QianGuoManager and reports success at once.
 */
package com.branelin.sdk.qianguo;

import android.app.Activity;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

public class QianGuoLoginManager extends BaseAdditionLoginManager<QianGuoAccount>
{
    private static class Instance
    {
        static QianGuoLoginManager instance = new QianGuoLoginManager();
    }

    public static QianGuoLoginManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<QianGuoAccount> mloginListener)
    {
        BaseTask.runTask(QianGuoLoginTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<QianGuoAccount>()
        {
            @Override
            public void onFinish(TaskResult<QianGuoAccount> result)
            {
                // With no listener the task still runs, but its result is dropped.
                if (mloginListener == null)
                {
                    return;
                }
                // Order matters: an error result carries no finish result, so it is checked first;
                // after that a cancel-flagged account goes to onCancel and any other account goes
                // to onSucceed.
                if (result.isError())
                {
                    mloginListener.onFail(result.getErrorResult());
                }
                else if (result.getFinishResult().isCancel())
                    mloginListener.onCancel();
                else
                {
                    QianGuoAccount taptapAccount = result.getFinishResult();
                    mloginListener.onSucceed(taptapAccount);
                }

            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<QianGuoAccount> mloginListener)
    {

    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener)
    {
        // listener.onSucceed fires as soon as this call returns; nothing here waits for or
        // inspects a logout result.
        QianGuoManager.logout(activity);
        if (listener != null)
        {
            listener.onSucceed();
        }
    }

    /**
     * 千果登录Task
     */
    public static class QianGuoLoginTask extends QianGuoAccountBaseTask<BaseTaskStartInfo, QianGuoAccount>
    {
        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final BaseTask<BaseTaskStartInfo, QianGuoAccount>.CallbackHelper callbackHelper)
        {
            // The start info's context must be an Activity for this cast.
            QianGuoManager.login((Activity) startInfo.getContext(), new BranelinSDKCallback<QianGuoAccount>()
            {
                @Override
                public void success(QianGuoAccount qianGuoAccount)
                {
                    callbackHelper.onFinish(qianGuoAccount);
                }

                @Override
                public void failure(BranelinSDKError error)
                {
                    callbackHelper.onError(error);
                }
            });
        }

        @Override
        public String getTaskName()
        {
            return "QianGuoLoginTask";
        }
    }

    /**
     * 千果账号基础Task
     *
     * @param <StartInfo> 任务启动信息泛型
     * @param <FinishMessage> 任务完成结果信息泛型
     */
    public static abstract class QianGuoAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage>
    {
        @Override
        protected Class<? extends SingleTask> getSingleTag()
        {
            // Returns the abstract base class rather than getClass(), so every subclass shares one
            // tag with every other QianGuo account task.
            return QianGuoAccountBaseTask.class;
        }
    }
}
