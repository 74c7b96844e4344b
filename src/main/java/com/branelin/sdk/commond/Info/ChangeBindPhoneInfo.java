/*
 * Carries the input for a phone rebinding task: verification codes and numbers for the old and new
 * phone plus an ID card value, all fixed in the constructor on top of the context held by
 * BaseTaskStartInfo.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.IPublic;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class ChangeBindPhoneInfo extends BaseTaskStartInfo implements IPublic {
    private String oldCode;
    private String newCode;
    private String oldMobile;
    private String newMobile;
    private String idCard;

    /**
     * No value is checked here; nulls and empty strings are stored as given and exposed only
     * through the getters.
     */
    public ChangeBindPhoneInfo(Context context, String oldCode, String newCode, String oldMobile, String newMobile, String idCard) {
        super(context);
        this.oldCode = oldCode;
        this.newCode = newCode;
        this.oldMobile = oldMobile;
        this.newMobile = newMobile;
        this.idCard = idCard;
    }

    public String getOldCode() {
        return oldCode;
    }

    public String getNewCode() {
        return newCode;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getOldMobile() {
        return oldMobile;
    }

    public String getNewMobile() {
        return newMobile;
    }
}
