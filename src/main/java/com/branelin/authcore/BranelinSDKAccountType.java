/*
 * Fixed set of login channel constants, each wrapping the string name the channel uses. parse maps
 * a name back to its constant by scanning this class's public fields through reflection. It falls
 * back to Unknow, so callers always get a non-null result.
 */
package com.branelin.authcore;

import com.IPublic;

import java.lang.reflect.Field;

public class BranelinSDKAccountType implements IPublic {


    public static final BranelinSDKAccountType Google = new BranelinSDKAccountType("GOOGLE_PLAY_GAME");

    /**
     * 普通设备登录
     * 直接和设备绑定的
     */
    public static final BranelinSDKAccountType Device = new BranelinSDKAccountType("DEVICE");

    /**
     * 微信登录
     */
    public static final BranelinSDKAccountType WeChat = new BranelinSDKAccountType("WECHAT");
    /**
     * facebook登录
     */
    public static final BranelinSDKAccountType Facebook = new BranelinSDKAccountType("FACEBOOK");

    /**
     * TapTap登录
     */
    public static final BranelinSDKAccountType TapTap = new BranelinSDKAccountType("TAP_TAP");
    /**
     * 手机登录
     */
    public static final BranelinSDKAccountType Mobile = new BranelinSDKAccountType("MOBILE");
    /**
     * 一键登录
     */
    @Deprecated
    public static final BranelinSDKAccountType MobileOneKey = new BranelinSDKAccountType("MOBILE_ONE_KEY");

    public static final BranelinSDKAccountType Email = new BranelinSDKAccountType("EMAIL");

    /**
     * 未知登录渠道
     */
    public static final BranelinSDKAccountType Unknow = new BranelinSDKAccountType("UNKNOW");

    /**
     * 游客登录渠道
     */
    public static final BranelinSDKAccountType Visitor = new BranelinSDKAccountType("TOURIST");

    /**
     * twitter登录
     */
    public static final BranelinSDKAccountType Twitter = new BranelinSDKAccountType("TWITTER");


    /**
     * 自有账号登录
     */
    public static final BranelinSDKAccountType Account = new BranelinSDKAccountType("ACCOUNT");

    /**
     * 华为登录
     */
    public static final BranelinSDKAccountType HUAWEI = new BranelinSDKAccountType("HUAWEI");

    /**
     * oppo登录
     */
    public static final BranelinSDKAccountType OPPO_NET = new BranelinSDKAccountType("OPPO_NET");

    public static final BranelinSDKAccountType CUSTOM_SVC = new BranelinSDKAccountType("CUSTOM_SVC");

    public static final BranelinSDKAccountType QIANGUO = new BranelinSDKAccountType("QIANGUO");

    public static final BranelinSDKAccountType QOOAPP = new BranelinSDKAccountType("QOOAPP");

    public static final BranelinSDKAccountType NUTAKU = new BranelinSDKAccountType("NUTAKU");

    /**
     * Package-private with no setter, and set only in the private constructor.
     */
    String name;

    private BranelinSDKAccountType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Looks at every public field whose type is this class and reads it statically with
     * field.get(null). It returns the first constant whose name equals the input exactly, case
     * included. For example, "DEVICE" gives Device, while "device", null or an unlisted name gives
     * Unknow.
     */
    public static BranelinSDKAccountType parse(String name) {
        Field[] fields = BranelinSDKAccountType.class.getFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    if (field.getType() == BranelinSDKAccountType.class) {
                        BranelinSDKAccountType accountType = (BranelinSDKAccountType) field.get(null);
                        if (accountType != null) {
                            if (accountType.getName().equals(name)) {
                                return accountType;
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped and the scan goes on.
                    e.printStackTrace();
                }
            }
        }
        return Unknow;
    }

    @Override
    public String toString() {
        // Gives the wire name, for example "GOOGLE_PLAY_GAME" for Google.
        return getName();
    }
}
