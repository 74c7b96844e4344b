/*
 * What a web page inside the SDK can ask of the screen that shows it. CSerJSToAndroid receives the
 * page's calls on the JavaScript object "customer" and hands them to this callback: the page wants
 * the SDK info (notifyGetSDKInfo), wants to be closed (notifyCloseView), logs an analytics event
 * (notifyLogCustomEvents) or sends a named message with a JSON body (sendClientMessage, e.g.
 * "deleteAccount", "backToSignIn", "showUMPPrivacyOptionsForm").
 */
package com.branelin.sdk.customer;

public interface CSerInternalCallback {

    void notifyGetSDKInfo();

    void notifyCloseView();

    void notifyLogCustomEvents(String eventName, String eventParams);

    void sendClientMessage(String messageType, String messageParams);
}
