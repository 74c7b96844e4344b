/*
 * Request of a visitor login: no input of its own (the SDK takes a visitor (guest) id the SDK keeps on the device), only the create flag,
 * active code and verification values of LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithVisitorRequest extends LoginRequest {
}
