/*
 * One channel account linked to the game account (device, Google, Facebook, email ...), as the
 * access token's linked account lists it: the channel type, the channel's account id, nickname,
 * avatar and email. The type is one of the BranelinSDKAccountType constants, so callers compare it
 * with ==.
 */
package com.branelin.authcore;

import com.IPublic;

public class BranelinSDKThirdPartyAccount implements IPublic {
    private final BranelinSDKAccountType type;
    private final String id;
    private final String nickname;
    private final String avatar;
    private final String email;

    public BranelinSDKThirdPartyAccount(BranelinSDKAccountType type, String id, String nickname, String avatar, String email) {
        this.type = type;
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.email = email;
    }

    public BranelinSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", id='" + id + "', nickname='" + nickname + "', email='" + email + "'}";
    }
}
