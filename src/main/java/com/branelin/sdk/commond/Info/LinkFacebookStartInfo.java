/*
 * Start info of the Facebook link task: the context plus the bonus value handed to
 * FacebookLoginManager.init before the bind starts (may be null).
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class LinkFacebookStartInfo extends BaseTaskStartInfo {
    private final String bonus;

    public LinkFacebookStartInfo(Context context, String bonus) {
        super(context);
        this.bonus = bonus;
    }

    public String getBonus() {
        return bonus;
    }
}
