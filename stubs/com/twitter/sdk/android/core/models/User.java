/*
 * Stand-in for the Twitter kit's User model: the profile fields the SDK reads.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public final String idStr;
    public final String name;
    public final String email;
    public final String profileImageUrl;
    public final String description;

    public User(String idStr, String name, String email) {
        this.idStr = idStr;
        this.name = name;
        this.email = email;
        this.profileImageUrl = "";
        this.description = "";
    }
}
