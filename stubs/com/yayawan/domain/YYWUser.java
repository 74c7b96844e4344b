/*
 * Stand-in for the YaYaWan SDK's YYWUser: a logged-in user's id, token and name.
 */
package com.yayawan.domain;

public class YYWUser {
    public String uid;
    public String token;
    public String userName;
}
