/*
 * Request of a device login: no input of its own (the SDK takes the device's own id), only the create flag,
 * active code and verification values of LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithDeviceRequest extends LoginRequest {
}
