/*
 * Stand-in for a vendor push platform library (HMS Push Kit with its push provider) that a game
 * integrates next to the push core: declared in the game's manifest meta-data, platform "hms",
 * always supported. register asks no server: it makes a register id from the package name and,
 * as the platform would once its service answered, reports it a moment later (posted on the main
 * looper) to JodoPushHandler's push receiver.
 */
package pushplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.JodoPushRegisterType;

import java.util.Map;

public class VendorPushProvider extends BaseJodoPushProvider {
    private String regId;

    @Override
    public String getPlatformName() {
        return "hms";
    }

    @Override
    public void register(final Context context, JodoPushRegisterType registerType, Map<String, String> userInfo) {
        regId = "hms-reg-" + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() ->
                JodoPushHandler.getInstance().getPushReceiver().onRegisterSucceed(context, new JodoPushPlatform(getPlatformName(), regId)));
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
