/*
 * Keeps one process-wide map of request headers and produces signed copies of it. init fills the
 * map with app and device fields, and putHeader adds more. getHeadersMap refreshes the locale
 * entry and returns the shared map itself. getHeaderSign computes an MD5 signature over a sorted
 * subset of fields plus a secret and returns a copy with a sign entry. Because the map is a
 * ConcurrentHashMap, any key or value put into it must be non-null, or put throws
 * NullPointerException.
 */
package com.valderia.core.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求头一些信息的初始化
 * 用于请求头的信息放入
 */
public class HeaderManager {
	public static final String HEADER_KEY_SESSION_TOKEN="session-token";
	public static final String HEADER_KEY_UID="game-account-id";

	Map<String,String> headers = new ConcurrentHashMap<>();

	private HeaderManager(){}
	private static class Instance{
		static HeaderManager instance = new HeaderManager();
	}
	public static HeaderManager getInstance() {
		return Instance.instance;
	}

	/**
	 * 初始化基础请求头
	 */
	public void init(Context context,String oldGameId){
		if(context == null){
			return;
		}
		// On packages that AppUtils.isWDGooglePackage accepts, the game id comes from config and
		// oldGameId is ignored. Otherwise oldGameId is used, and whichever source applies must
		// give a non-null value.
		String gameId = "";
		if(AppUtils.isWDGooglePackage(context)) {
			gameId = SDKConfigManager.getInstance().getStringConfig("game_id", context);
		}else {
			gameId = oldGameId;
		}
		headers.put("game-id",gameId);
		headers.put("package-name",context.getPackageName());
		headers.put("pn",context.getPackageName());
		headers.put("system","android");
		headers.put("os","android");
		headers.put("package_version",String.valueOf(PackageUtil.getAppVersionCode(context)));
		headers.put("brand",Build.MANUFACTURER);
		headers.put("model",Build.MODEL);
		headers.put("system_vn",Build.VERSION.RELEASE);
		headers.put("all-sdk-version", "20251204_1347");
	}

	/**
	 * 增加一些后续业务需要的header信息
	 */
	public void putHeader(String key, String value){
		headers.put(key,value);
	}

	/**
	 * 移除header信息
	 */
	public void removeHeader(String key){
		if(key == null){
			return;
		}
		headers.remove(key);
	}

	public Map<String,String> getHeadersMap(){
		// Recomputed on every call: a non-blank "refresh_language" preference wins, otherwise the
		// default locale is used, for example "en-US", or "en-" when the locale has no country.
		String language = PreferencesUtil.getString(GlobalContextHolder.get(), "refresh_language");
		if(StringUtil.isBlank(language)){
			language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		}
		headers.put("game-locale", language);
		return headers;
	}

	public Map<String,String> getHeaderSign(String body){
		// TreeMap keeps keys in String order, and '_' sorts before lowercase letters, so the
		// string is "_body=…&device-id=…&game-id=…&package-name=…&session-token=…&system=…&"
		// followed by the secret. A field missing from headers appears as the text null.
		Map<String,String> map = new TreeMap<>();
		// 将必要的参与签名的字段放入MAP
		map.put("game-id",headers.get("game-id"));
		map.put("package-name",headers.get("package-name"));
		map.put("device-id",headers.get("device-id"));
		map.put("system",headers.get("system"));
		if(!TextUtils.isEmpty(body)){
			map.put("_body",body);
		}
		if(!TextUtils.isEmpty(headers.get(HEADER_KEY_SESSION_TOKEN))){
			map.put(HEADER_KEY_SESSION_TOKEN,headers.get(HEADER_KEY_SESSION_TOKEN));
		}
		Set<String> keys = map.keySet();
		StringBuilder result = new StringBuilder();

		// 构建stringA
		for(String key:keys){
			result.append(key).append("=").append(map.get(key)).append("&");
		}
		result.append("secret=<SIGN_SECRET>");
		// Returns a copy, so adding sign never touches the shared map. The copy carries
		// game-locale only if getHeadersMap ran earlier, since this method does not refresh it.
		Map<String,String> temp = new HashMap<>();
		temp.putAll(headers);
		String sign=MD5Util.getMD5String(result.toString());
		temp.put("sign",sign);
		return temp;
	}

	/**
	 * 更新game-id
	 */
	public void updateGameId(String gameId) {
		this.headers.put("game-id", gameId);
	}
}
