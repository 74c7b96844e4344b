/*
 * Stand-in for the push core's own pass-through channel library (platform "self"), declared in the
 * game's manifest meta-data. register keeps the user info it was given (keep_alive_url,
 * cur_platform) in a static map a run can print, makes a register id from the current platform
 * and the package name, and reports it a moment later (posted on the main looper) to
 * JodoPushHandler's pass-through receiver. It opens no connection.
 */
package pushplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.JodoPushRegisterType;

import java.util.HashMap;
import java.util.Map;

public class SelfPushProvider extends BaseJodoPushProvider {
    /** The user info of the last register call. */
    public static final Map<String, String> lastUserInfo = new HashMap<>();

    private String regId;

    @Override
    public String getPlatformName() {
        return "self";
    }

    @Override
    public void register(final Context context, JodoPushRegisterType registerType, Map<String, String> userInfo) {
        lastUserInfo.clear();
        if (userInfo != null) lastUserInfo.putAll(userInfo);
        regId = "self-reg-" + lastUserInfo.get("cur_platform") + "-" + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() ->
                JodoPushHandler.getInstance().getPassThroughReceiver().onRegisterSucceed(context, new JodoPushPlatform(getPlatformName(), regId)));
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public void unRegister(Context context) {
        regId = null;
    }

    @Override
    public String getRegisterId(Context context) {
        return regId;
    }
}
