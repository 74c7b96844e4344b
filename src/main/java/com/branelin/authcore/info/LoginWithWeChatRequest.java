/*
 * Request of a wechat login: no input of its own (the SDK takes the WeChat account the WeChat channel signs in), only the create flag,
 * active code and verification values of LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithWeChatRequest extends LoginRequest {
}
