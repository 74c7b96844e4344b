/*
 * One entry of a history list: the account name (email, account or phone number) with its saved
 * password, or, in the phone-code list, the phone number with its calling code.
 */
package com.valderia.ui.oversea;

public class Item {
    private final String account_name;
    private final String account_password;

    public Item(String account_name, String account_password) {
        this.account_name = account_name;
        this.account_password = account_password;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_password() {
        return account_password;
    }
}
