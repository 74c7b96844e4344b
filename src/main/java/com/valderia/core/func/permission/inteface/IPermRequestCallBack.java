/*
 * End of a permission request flow: called once the flow is over, whether or not the permissions
 * were granted (callers check the granted state themselves when they need it).
 */
package com.valderia.core.func.permission.inteface;

import com.IPublic;

public interface IPermRequestCallBack extends IPublic {
    void onFinishPermissionAsk();
}
