/*
 * Keeps the history of previously signed-in accounts and the current account, and persists the
 * history to a file under the app's files directory. getInstance creates the single manager; on
 * the first call with a non-null Context, it sets the key and path and loads the file. The file
 * holds a JSON object that maps game account ids to toJsonString output, Base64-encoded and then
 * AES-encrypted as hex, and loading reverses those steps. setCurrentAccount publishes the account
 * to the customer manager and analytics and, when asked, saves it. getOrderedLoginHistroy and
 * getLastAccount read the history newest first.
 */
package com.branelin.sdk.login.account;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.JsonUtil;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户数据管理类
 */
public class CommonAccountManager {

    /**
     * Created once, under the class lock in getInstance.
     */
    static CommonAccountManager instance;

    /**
     * Null until initHistroyAccount runs with a context; saveToFile returns false while it is
     * null.
     */
    protected String PATH = null;
    /**
     * Used both to encrypt on save and to decrypt on load, so a different value would make an
     * existing file unreadable.
     */
    private String myPrivateKey = null;
    private final String AcccountFileName = ".a.pt";

    /**
     * Keyed by game account id, so saving an id that is already present replaces its entry;
     * insertion order settles ties when the history is sorted by login time.
     */
    private LinkedHashMap<String, CommonAccount> accountHistroyMap = new LinkedHashMap<>();

    private CommonAccount currentAccount = null;

    /**
     * Every call passes the context to initHistroyAccount, which returns at once after the first
     * setup. A call with a null context still returns the instance but loads nothing.
     */
    public static CommonAccountManager getInstance(Context context) {
        if (instance != null) {
            instance.initHistroyAccount(context);
            return instance;
        }
        synchronized (CommonAccountManager.class) {
            if (instance != null) {
                instance.initHistroyAccount(context);
                return instance;
            }

            instance = new CommonAccountManager();
            instance.initHistroyAccount(context);
            return instance;
        }
    }

    /**
     * With save true, saveAccount rewrites the history. A null account with save true clears the
     * stored history and adds nothing back, because reading its id fails after the clear.
     */
    public void setCurrentAccount(CommonAccount account, boolean save) {
        currentAccount = account;
        BranelinSDKCustomerManager.setCommonAccount(account);
        if (account != null) {
            JMData.setGlobalParam("account_id", account.getGameAccountId());
        } else {
            JMData.removeGlobalParam("account_id");
        }
        if (save) {
            saveAccount(account);
        }
    }

    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Set after the first load attempt even when that attempt failed, so the file is loaded at
     * most once per manager.
     */
    Boolean hadInitHistroy = false;

    private CommonAccountManager() {
    }

    /**
     * A missing file means there is no history and counts as success. Any read, decrypt, decode or
     * parse error returns false after the stream is closed. If the map already held entries before
     * loading, the merged result is written back.
     */
    private boolean loadFromFile() {

        FileInputStream fis = null;

        try {
            FileUtils.makeDirs(PATH);
            fis = new FileInputStream(PATH);
        } catch (FileNotFoundException e) {
            // 文件尚不存在，没有历史账号
        }

        if (fis != null) {
            boolean needUpdate;
            try {
                String jsonStr = FileUtils.readFileAsString(fis);
                // Reverses saveToFile's order: decrypt first, then Base64-decode.
                jsonStr = AESUtil.decryptAesEcbP5_128_hex(myPrivateKey, jsonStr);
                jsonStr = Base64.decode(jsonStr, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                needUpdate = accountHistroyMap.size() > 0 ? true : false;
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String accountStr = JsonUtil.getString(jsonObject, key, null);
                    try {
                        CommonAccount account = CommonAccount.parseStoreInfo(accountStr);
                        accountHistroyMap.put(key, account);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (needUpdate) {
                saveToFile();
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Overwrites the whole file with every entry's toJsonString. Returns false when PATH is unset,
     * when the stream cannot be opened, or when serialization or encryption throws.
     */
    protected boolean saveToFile() {

        FileOutputStream fos = null;
        if (PATH == null) {
            return false;
        }
        FileUtils.makeDirs(PATH);

        try {
            fos = new FileOutputStream(PATH);
        } catch (Exception e) {
        }

        if (fos != null) {
            try {
                JSONObject json = new JSONObject();
                for (String key : this.accountHistroyMap.keySet()) {
                    json.put(key, this.accountHistroyMap.get(key).toJsonString());
                }
                // Base64 is applied before AES, so loadFromFile must decrypt before it decodes.
                String jsonStr = Base64.encode(json.toString(), "UTF-8");
                jsonStr = AESUtil.encryptAesEcbP5_128_hex(myPrivateKey, jsonStr);
                FileUtils.writeStringToFile(fos, jsonStr);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        } else {
            return false;
        }
        return false;
    }


    private String getKey(Context context) {
        return "YOUR_16_CHAR_KEY";
    }

    /**
     * Checked again under a lock, so concurrent first calls load the file only once. A null
     * context returns before the flag is set, so a later call with a context can still load.
     */
    private void initHistroyAccount(Context context) {
        if (hadInitHistroy) {
            return;
        }
        if (context == null) {
            return;
        }
        synchronized (AcccountFileName) {
            if (hadInitHistroy) {
                return;
            }
            try {
                myPrivateKey = getKey(context);
                PATH = context.getFilesDir().getAbsolutePath() + File.separator + AcccountFileName;
                loadFromFile();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            hadInitHistroy = true;
        }

    }


    /**
     * cleanHistroyAccount runs first, so after a save the map and the file hold only this account.
     * For example, with a and b stored, saving c leaves just c.
     */
    private boolean saveAccount(CommonAccount account) {
        cleanHistroyAccount();
        try {
            accountHistroyMap.put(account.getGameAccountId(), account);
            return saveToFile();
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * A null account, or any failure, gives false; removing an id that is not in the map still
     * rewrites the file.
     */
    public boolean deleteAccount(CommonAccount account) {
        try {
            accountHistroyMap.remove(account.getGameAccountId());
            return saveToFile();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the account with the greatest lastLoginTime, or null when the history is empty.
     */
    public CommonAccount getLastAccount() {
        List<CommonAccount> list = getOrderedLoginHistroy();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    public int getHistroyAccountLen() {
        return accountHistroyMap.size();
    }

    /**
     * Writes an empty map and then deletes the file, so the next load finds no file. Returns true
     * even when the write or the delete fails.
     */
    public boolean cleanHistroyAccount() {
        accountHistroyMap.clear();
        saveToFile();
        if (PATH != null) {
            File todb = new File(PATH);
            try {
                if (todb.exists() && todb.isFile()) {
                    todb.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return true;
    }

    public List<CommonAccount> getOrderedLoginHistroy() {
        List<CommonAccount> list = new ArrayList<CommonAccount>();
        list.addAll(accountHistroyMap.values());
        Collections.sort(list, new Comparator<CommonAccount>() {
            @Override
            public int compare(CommonAccount lhs, CommonAccount rhs) {
                // Sorts by lastLoginTime, largest first, without subtracting longs; for example,
                // times 200 and 100 come out as 200, then 100. Equal times compare as 0, and
                // Collections.sort is stable, so those accounts keep the map's insertion order.
                return (lhs.getLastLoginTime() > rhs.getLastLoginTime()) ? -1 : ((lhs.getLastLoginTime() < rhs.getLastLoginTime()) ? 1 : 0);
            }

        });
        return list;
    }


}
