/*
 * Gives a device a guest identity by returning a stored or newly chosen visitor id. login and
 * silentLogin log an event and start a VisitorLoginTask. The task reuses the id saved in
 * preferences. Without one, it asks the server through CmdFindTourist for an id tied to the
 * device's Android id if no lookup has succeeded yet, and otherwise makes a random id. The id and
 * a flag marking a successful lookup are written back to preferences, so the server lookup repeats
 * only until it succeeds once.
 */
package com.branelin.sdk.login.visitor;

import android.app.Activity;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdFindTourist;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.HashMap;
import java.util.UUID;

public class VisitorLoginManager extends BaseAdditionLoginManager<VisitorAccount> {
	private static VisitorLoginManager manager;
	private VisitorLoginManager(){};
	/**
	 * Created on the first call and returned unchanged after that.
	 */
	public static VisitorLoginManager getInstance(){
		if (manager==null) {
			manager=new VisitorLoginManager();
		}
		return manager;
	}

	@Override
	public void login(Activity activity, AdditionLoginListener<VisitorAccount> listener) {
		// Logs the login event with isSilently=false; the rest matches silentLogin.
		BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin",
				new HashMap(){
					{
						put("isSilently",false);
					}
				}, new BranelinSDKModuleInfo("sdk", "login"));
        startLoginTask(activity, listener);
	}

	@Override
	public void silentLogin(Activity activity, AdditionLoginListener<VisitorAccount> listener) {
		BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin",
				new HashMap(){
					{
						put("isSilently",true);
					}
				}, new BranelinSDKModuleInfo("sdk", "login"));
        startLoginTask(activity, listener);
	}

	@Override
	public void logout(Activity activity, AdditionLogoutListener listener) {
		// Leaves the stored visitor id in preferences; logout only logs an event and reports
		// success.
		BranelinSDKEvents.logSDKInfo("SDK_VisitorLogout",
				new BranelinSDKModuleInfo("sdk", "login"));
		if(listener != null) {
			listener.onSucceed();
		}

	}

	/**
	 * A success becomes a VisitorAccount built from the activity and the id; errors go to onFail,
	 * and a null listener drops the result.
	 */
	private void startLoginTask(final Activity activity, final AdditionLoginListener<VisitorAccount> mloginListener) {
		BaseTask.runTask(VisitorLoginTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<VisitorLoginFinishMessage>() {
			@Override
			public void onFinish(TaskResult<VisitorLoginFinishMessage> result) {
				if (mloginListener == null) {
					return;
				}

				if (result.isError()) {
					mloginListener.onFail(result.getErrorResult());
				} else {
					mloginListener.onSucceed(new VisitorAccount(activity,result.getFinishResult().getUuid()));
				}
			}
		});
	}

	/**
	 * Returns the shared base class, so every visitor account task reports the same tag to
	 * SingleTask.
	 */
	public static abstract class VisitorAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
		@Override
		protected Class<? extends SingleTask> getSingleTag() {
			return VisitorAccountBaseTask.class;
		}
	}

	public static class VisitorLoginTask extends VisitorAccountBaseTask<BaseTaskStartInfo, VisitorLoginFinishMessage> {
		/**
		 * Written both by onStart and by the lookup callback, which may run after onStart has
		 * returned.
		 */
		private String uuid;

		@Override
		protected void onStart(final BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
			if (startInfo.getContext() == null) {
				callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("Param Error:contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
				return;
			}
			if (!(startInfo.getContext() instanceof Activity)) {
				callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("Param Error:contextNotActivity:" + startInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build());
				return;
			}

			BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin", new BranelinSDKModuleInfo("sdk", "wechatlogin"));

			// Three outcomes: a stored id is returned as it is; with no id and no successful
			// lookup yet, the server is asked; with no id after a lookup, a random id is made and
			// saved.
			uuid = PreferencesUtil.getString(startInfo.getContext(), "login_visitor_uuid");
			boolean isFoundVisitorId = PreferencesUtil.getBoolean(startInfo.getContext(), "is_find_visitor_id");
			if (StringUtil.isBlank(uuid)) {
				if (!isFoundVisitorId) {
					//第一次登录且本地没有存储uuid时,向服务器查询已有的游客id
					CmdFindTourist cmdFindTourist = new CmdFindTourist();
					// The device's Android id is the lookup key; on error neither preference is
					// written, so the next login asks the server again.
					cmdFindTourist.fetchValidTouristId(FingerInfo.getFinger(startInfo.getContext()).getAndroid_id(startInfo.getContext()), new CmdFindTourist.CmdFindTouristListener() {
						@Override
						public void onSuccess(String uid) {
							LogUtil.d("CmdFindTourist---onSuccess:" + uid);
							if (StringUtil.isBlank(uid)) {
								//服务器也不存在也要生成uuid
								uuid = getRandomUUID();
							} else {
								//服务器存在公用uuid
								uuid = uid;
							}
							// After both values are saved, later logins take the stored-id branch,
							// and if the id is ever removed they skip the server.
							PreferencesUtil.putString(startInfo.getContext(), "login_visitor_uuid", uuid);
							PreferencesUtil.putBoolean(startInfo.getContext(), "is_find_visitor_id", true);

							callbackHelper.onFinish(new VisitorLoginFinishMessage(uuid));
						}

						@Override
						public void onError(BranelinSDKError error) {
							callbackHelper.onError(error);
						}
					});
				} else {
					//本地没有,不是第一次登陆 生成随机数
					uuid = getRandomUUID();
					// The found flag is already true on this path, so only the new id is written.
					PreferencesUtil.putString(startInfo.getContext(), "login_visitor_uuid", uuid);
					callbackHelper.onFinish(new VisitorLoginFinishMessage(uuid));
				}
			} else {
				callbackHelper.onFinish(new VisitorLoginFinishMessage(uuid));
			}

		}

		/**
		 * Example: a random UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes
		 * 123e4567e89b12d3a456426614174000, which is 32 hex characters.
		 */
		private String getRandomUUID() {
			String uuid = UUID.randomUUID().toString().replace("-", "");
			LogUtil.d("VisitorLoginManager---getPuid: " + uuid);
			return uuid;
		}

		@Override
		public String getTaskName() {
			return null;
		}
	}

	/**
	 * Carries the chosen visitor id from the task to startLoginTask.
	 */
	private static class VisitorLoginFinishMessage {
		private String uuid;

		public VisitorLoginFinishMessage(String uuid) {
			this.uuid = uuid;
		}

		public String getUuid() {
			return uuid;
		}
	}
}
