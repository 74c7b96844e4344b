/*
 * Request of a Google Play Games login: no input of its own (the SDK takes the account the Google
 * Play Games channel signs in), only the create flag, active code and verification values of
 * LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithGooglePlayGameRequest extends LoginRequest {
}
