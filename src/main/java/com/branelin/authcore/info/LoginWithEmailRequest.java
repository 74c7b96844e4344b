/*
 * Request of an email login: the address and password, or the address and the code the SDK emailed
 * (setCode); the create flag, active code and verification values come from LoginRequest.
 */
package com.branelin.authcore.info;

public class LoginWithEmailRequest extends LoginRequest {
    private final String email;
    private final String password;
    private String code;

    public LoginWithEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
