/*
 * One country calling code of the mobile login and bind screens: its flag and its code as shown
 * ("+84"). itemCityCodeList is the list the code picker offers (the same codes the history list
 * knows flags for). defaultCityIconTxt shows the code of the device's country, or the first one;
 * relaPhoneBefore gives the code shown in a picker, which goes in front of the typed number.
 */
package com.valderia.ui.inner;

import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemCityCode {
    private final int resId;
    private final String num;
    private final String country;

    public static final List<ItemCityCode> itemCityCodeList = new ArrayList<ItemCityCode>() {
        {
            add(new ItemCityCode(R.drawable.flag_ms, "+60", "MY"));
            add(new ItemCityCode(R.drawable.flag_sg, "+65", "SG"));
            add(new ItemCityCode(R.drawable.flag_tl, "+66", "TH"));
            add(new ItemCityCode(R.drawable.flag_kr, "+82", "KR"));
            add(new ItemCityCode(R.drawable.flag_vn, "+84", "VN"));
            add(new ItemCityCode(R.drawable.flag_hk, "+852", "HK"));
            add(new ItemCityCode(R.drawable.flag_mc, "+853", "MO"));
            add(new ItemCityCode(R.drawable.flag_tw, "+886", "TW"));
        }
    };

    public ItemCityCode(int resId, String num, String country) {
        this.resId = resId;
        this.num = num;
        this.country = country;
    }

    public int getResId() {
        return resId;
    }

    public String getNum() {
        return num;
    }

    /**
     * Shows the flag and code of the device's country when it is in the list, else the first.
     */
    public static void defaultCityIconTxt(ImageView imageView, TextView textView) {
        ItemCityCode selected = itemCityCodeList.get(0);
        String country = Locale.getDefault().getCountry();
        for (ItemCityCode item : itemCityCodeList) {
            if (item.country.equalsIgnoreCase(country)) {
                selected = item;
            }
        }
        imageView.setImageResource(selected.getResId());
        textView.setText(selected.getNum());
    }

    /**
     * The calling code the picker shows, e.g. "+84", to put in front of the typed number.
     */
    public static String relaPhoneBefore(TextView textView) {
        return textView.getText().toString().trim();
    }
}
