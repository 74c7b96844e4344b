/*
 * The verified identity of the account as fetchIdCardInfo hands it to the game: the birthday
 * (yyyy-MM-dd) that the server read from the ID number. Built from the reply's data object; a reply
 * without "birthday" throws, which the manager reports as error 10063.
 */
package com.branelin.sdk.addiction;

import com.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKIdCardInfo implements IPublic {
    private final String birthday;

    public BranelinSDKIdCardInfo(JSONObject data) throws JSONException {
        this.birthday = data.getString("birthday");
    }

    public String getBirthday() {
        return birthday;
    }

    @Override
    public String toString() {
        return "BranelinSDKIdCardInfo{birthday='" + birthday + "'}";
    }
}
