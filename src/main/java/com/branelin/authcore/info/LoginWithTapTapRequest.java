/*
 * Request of a TapTap login: no input of its own (the SDK takes the account the TapTap channel
 * signs in), only the create flag, active code and verification values of LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithTapTapRequest extends LoginRequest {
}
