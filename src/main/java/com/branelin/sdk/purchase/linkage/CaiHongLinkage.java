/*
 * Starts the CaiHong game client with an explicit component intent carrying an order JSON built
 * from the caller's extra JSON, the SDK config, the device puid and the current access token. The
 * jump is offered only when that client's package is installed, and LinkagePurchaseManager loads
 * this class by name through reflection, so it needs its public no-arg constructor.
 */
package com.branelin.sdk.purchase.linkage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.DrawableUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.device.Puid;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.config.SDKConfigManager;

import org.json.JSONObject;

/**
 * Linkage to the CaiHong game client.
 */
public class CaiHongLinkage extends BaseLinkagePurchase implements IPublic {
    @Override
    public boolean canJumpToTarget() {
        // Installed check against the package name fixed in LinkagePurchaseManager.
        return checkLinkageClientInstalled(LinkagePurchaseManager.getInstance().getLinkagePackageName());
    }

    @Override
    public void launchLinkageNative(Context context, String extraStr){
        LogUtil.i("CaiHongLinkage---launchLinkageNative");
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work when the context is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(LinkagePurchaseManager.getInstance().getLinkagePackageName(), "com.cxgame.caihongshouweijun.MainActivity"));
        String avatar_data;
        String nickname;
        String meditate_level;
        String rift_progress;
        // Any failure below, such as bad extra JSON, no current access token or bad avatar data,
        // is only logged; the intent is still started, without the orderInfo extra.
        try {
            JSONObject extra = new JSONObject(extraStr);
            avatar_data = extra.optString("avatar_data");
            nickname = extra.optString("nickname");
            meditate_level = extra.optString("meditate_level");
            rift_progress = extra.optString("rift_progress");

            JSONObject jsOrder = new JSONObject();
            JSONObject jsOrderStr = new JSONObject();
            jsOrderStr.put("gameId", SDKConfigManager.getStringConfig("game_id", context));
            jsOrderStr.put("puid", Puid.getPuid(context));
            jsOrderStr.put("uid", BranelinSDKAccessToken.currentAccessToken().getUid());
            jsOrderStr.put("sessionToken", BranelinSDKAccessToken.currentAccessToken().getSessionToken());
            jsOrderStr.put("pn", context.getPackageName());
            jsOrderStr.put("os", "android");

            JSONObject jsCharacterInfo = new JSONObject();
            // Character id falls back to the account uid and character name to the nickname when
            // the extra JSON omits them.
            jsCharacterInfo.put("character_id", extra.optString("character_id", BranelinSDKAccessToken.currentAccessToken().getUid()));
            jsCharacterInfo.put("character_name", extra.optString("character_name", nickname));
            jsCharacterInfo.put("server_id", extra.optString("server_id"));
            jsCharacterInfo.put("server_name", extra.optString("server_name"));
            jsOrderStr.put("characterInfo", jsCharacterInfo);
            jsOrderStr.put("pnVersion", PackageUtil.getAppVersionCode(context));
            jsOrderStr.put("timestamp", System.currentTimeMillis());
            jsOrder.put("order",jsOrderStr);
            // The avatar is decoded from Base64, shrunk by compressImageForSize with limit 100,
            // re-encoded and prefixed as a PNG data URI; a missing avatar_data decodes "" to empty
            // bytes.
            jsOrder.put("avatar_data", "data:image/png;base64," + Base64.encodeToString(DrawableUtil.compressImageForSize(Base64.decode(avatar_data, Base64.DEFAULT)
                    , 100d), Base64.DEFAULT));
            jsOrder.put("nickname", nickname);
            jsOrder.put("meditate_level", meditate_level);
            jsOrder.put("rift_progress", rift_progress);

            intent.putExtra("orderInfo", jsOrder.toString());
        } catch (Exception e) {
            LogUtil.e("parse extraJson error:" + e);
        }

        context.startActivity(intent);
        // Calling super after the launch records the jump_to_linkage event even when building the
        // order failed.
        super.launchLinkageNative(context, extraStr);
    }
}
