/*
 * String keys for stored preferences covering payment validation state, per-provider payment info
 * lists, payment IDs and phone-binding info.
 */
package com.branelin.sdk.data;

public interface PreferenceKey {
    String VALIDATE_PAY_STATE = "validate_pay_state";
    String WECHAT_PAYMENT_INFO_LIST = "wechat_payment_id_list";
    String ALI_PAYMENT_INFO_LIST = "ali_payment_id_list";
    String OTHER_PAYMENT_INFO_LIST = "other_payment_info_list";
    String PAYMENT_ID_LIST = "payment_id_list";
    String TAPTAP_BIND_PHONE_INFO = "taptap_bind_phone_info";
}
