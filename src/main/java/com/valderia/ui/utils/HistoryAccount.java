/*
 * Keeps two histories in preferences, newest first, each stored as one JSON array string. Accounts
 * live under "history_account" as {account_name, account_password} objects, and phone numbers
 * under "phoneNum_cityCode" as {phoneNum, cityCode} objects. Each save reads the array, drops an
 * entry with the same key, appends the new entry at the end and writes the whole array back. Each
 * read walks the array from last to first, so the latest save comes first. For example, saving A,
 * then B, then A again stores [B, A] and reads back A, B.
 */
package com.valderia.ui.utils;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.oversea.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAccount
{
    //获取历史账号
    public static List<Item> getHistoryAccount(Context context){
        // A read or parse failure is printed, and the entries added before it are returned. A
        // malformed stored value therefore yields an empty or partial list instead of an
        // exception.
        List<Item> accountList = new ArrayList<Item>();
        String history_account = PreferencesUtil.getString(context, "history_account");
        LogUtil.i("ui","getHistoryAccount");
        try {
            JSONArray jsonArray = new JSONArray(history_account);
            for (int i = jsonArray.length(); i>=1 ; i--) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i-1);
                // getString throws when account_name is missing, which ends the read at that
                // entry. A missing password becomes an empty string through optString.
                String account = jsonObject1.getString("account_name");
                String password=jsonObject1.optString("account_password");
                accountList.add(new Item(account,password));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return accountList;
    }

    //保存历史账号
    public static void saveAccount(Context context, String account, String password){
        // A blank account is ignored and nothing is written.
        if (StringUtil.isBlank(account)) return;
        JSONArray jsonArray = new JSONArray();   //创建Json数组
        String save_history_account = PreferencesUtil.getString(context, "history_account");
        LogUtil.i("ui", "save_history_account1");
        if (!StringUtil.isBlank(save_history_account)) {
            try {
                // If the stored text is not a valid JSON array, the array stays empty. The write
                // below then replaces the old history with just the new entry.
                jsonArray = new JSONArray(save_history_account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //解析json，将相同的账号，删除
        for (int i =0;i< jsonArray.length();i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("account_name");
                if (name.equals(account)){
                    // Matching is an exact, case-sensitive comparison on account_name.
                    jsonArray.remove(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();   //创建Json对象，用来存放json键值对字符串
        try {
            jsonObject.put("account_name",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("account_password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Appending at the end makes this the first entry in getHistoryAccount's reverse walk.
            jsonArray.put(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtil.i("ui", "save_history_account2");
        if (jsonArray.length() > 0)
            PreferencesUtil.putString(context, "history_account", jsonArray.toString());
    }

    /**
     * Follows the same flow as saveAccount, keyed on phoneNum, except that a blank number is not
     * rejected and is stored like any other.
     */
    public static void savePhoneCode(Context context, String phoneCode, String cityCode){

        JSONArray jsonArray = new JSONArray();   //创建Json数组
        String save_history_account = PreferencesUtil.getString(context, "phoneNum_cityCode");
        if (!StringUtil.isBlank(save_history_account)) {
            try {
                jsonArray = new JSONArray(save_history_account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //解析json，将相同的号码，删除
        for (int i =0;i< jsonArray.length();i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("phoneNum");
                if (name.equals(phoneCode)){
                    jsonArray.remove(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();   //创建Json对象，用来存放json键值对字符串
        try {
            jsonObject.put("phoneNum",phoneCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("cityCode",cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonArray.put(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (jsonArray.length() > 0)
            PreferencesUtil.putString(context, "phoneNum_cityCode", jsonArray.toString());
    }

    /**
     * Returns Items that pair each phone number with its city code, newest first. cityCode is
     * empty when absent.
     */
    public static List<Item> getPhoneCode(Context context){
        List<Item> accountList = new ArrayList<Item>();
        String history_account = PreferencesUtil.getString(context, "phoneNum_cityCode");
        LogUtil.i("ui","getHistoryAccount:"+history_account);
        try {
            JSONArray jsonArray = new JSONArray(history_account);
            for (int i = jsonArray.length(); i>=1 ; i--) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i-1);
                String phoneCode = jsonObject1.getString("phoneNum");
                String cityCode=jsonObject1.optString("cityCode");
                accountList.add(new Item(phoneCode,cityCode));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return accountList;
    }
}
