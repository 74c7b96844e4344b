/*
 * The channel accounts linked to the logged-in game account. onGetData, the transform target
 * method BranelinSDKAccessToken calls, reads the "link_accounts" array of the account's data (type,
 * id, nickname, avatar, email per entry); each type name becomes its BranelinSDKAccountType, an
 * unknown name Unknow. getAccountWithType gives the first account of a type, or null.
 */
package com.branelin.authcore;

import com.IPublic;
import com.branelin.core.transform.BranelinTransformTargetAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKLinkedAccount implements BranelinTransformTargetAction, IPublic {
    private final List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();

    public List<BranelinSDKThirdPartyAccount> getAccounts() {
        return accounts;
    }

    public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType type) {
        for (BranelinSDKThirdPartyAccount account : accounts) {
            if (account.getType() == type) {
                return account;
            }
        }
        return null;
    }

    @Override
    public void onGetData(JSONObject jsonObject, Map<String, Object> extMap) {
        accounts.clear();
        if (jsonObject == null) {
            return;
        }
        JSONArray array = jsonObject.optJSONArray("link_accounts");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            accounts.add(new BranelinSDKThirdPartyAccount(BranelinSDKAccountType.parse(item.optString("type")),
                    item.optString("id"), item.optString("nickname"), item.optString("avatar"), item.optString("email")));
        }
    }

    @Override
    public String toString() {
        return accounts.toString();
    }
}
