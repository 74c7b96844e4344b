/*
 * Input and result of the unlink task. The caller names the account type to unlink and whether
 * every linked type goes (unlink_all, which is how an account is deleted); after a successful
 * unlink the task fills in the account type and game account id that the current access token
 * holds, and hands this same object back as its result.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.IPublic;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class LogUnlinkInfo extends BaseTaskStartInfo implements IPublic {
    private final String type;
    private final boolean unLink;
    private String curr_account_type;
    private String curr_game_account_id;

    public LogUnlinkInfo(Context context, String type, boolean unLink) {
        super(context);
        this.type = type;
        this.unLink = unLink;
    }

    public String getType() {
        return type;
    }

    public boolean isUnLink() {
        return unLink;
    }

    public String getCurr_account_type() {
        return curr_account_type;
    }

    public void setCurr_account_type(String curr_account_type) {
        this.curr_account_type = curr_account_type;
    }

    public String getCurr_game_account_id() {
        return curr_game_account_id;
    }

    public void setCurr_game_account_id(String curr_game_account_id) {
        this.curr_game_account_id = curr_game_account_id;
    }

    @Override
    public String toString() {
        return "LogUnlinkInfo{" +
                "type='" + type + '\'' +
                ", unLink=" + unLink +
                ", curr_account_type='" + curr_account_type + '\'' +
                ", curr_game_account_id='" + curr_game_account_id + '\'' +
                '}';
    }
}
