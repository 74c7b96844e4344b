/*
 * Stand-in for a Huawei reward: its name and amount.
 */
package com.huawei.hms.ads.reward;

public class Reward {
    private final String name;
    private final int amount;

    public Reward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + name;
    }
}
