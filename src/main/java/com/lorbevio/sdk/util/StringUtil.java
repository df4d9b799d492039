/*
 * Helpers used across the SDK: a blank check and an email check on strings, conversion of JSON
 * text into plain maps, a reflective lookup of the foreground activity, and building of the order
 * id kept in preferences. stringToMap hands each array element to getMapForJson, and both return
 * null when the JSON text cannot be parsed. cpOrderId reads and writes the preference key
 * "sdkCpOrderId" and branches on PopApi.getGameId(); for one game it edits the stored value in
 * place and uses jinglingwangzuoGetId to translate the product id.
 */
package com.lorbevio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorbevio.sdk.PopApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {
	/**
	 * Tag used by every log call in this class.
	 */
	public static final String LOG_TAG = "SDK";

	public static boolean isNull(String str) {
		// Whitespace-only input counts as empty because trim strips it first, so " " returns true,
		// just as null and "" do.
		if (str == null || str.trim().equals("")) {
			return true;
		} else
			return false;
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\." +
				"[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))" +
				"([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(strEmail);
		return matcher.matches();
	}


	/**
	 * 将字符串转换为 List < Map < String , Object > >结构
	 */
	public static List<Map<String, Object>> stringToMap(String data) {
		// Returns null when data is not a JSON array. If a later element fails, for example one
		// that is not an object and fails the cast, the entries added so far are returned. Each
		// element is turned back into text and parsed again by getMapForJson, so '[{"a":1}]' gives
		// one map {a=1}.
		List<Map<String, Object>> list = null;
		try {
			JSONArray jsonArray = new JSONArray(data);
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				list.add(getMapForJson(jsonObj.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}



	/**
	 * Copies only the top-level keys. Values keep their org.json types: nested objects stay
	 * JSONObject, arrays stay JSONArray and JSON null becomes JSONObject.NULL. Invalid text is
	 * logged and gives null.
	 */
	public static Map<String,Object> getMapForJson(String jsonStr){
		JSONObject jsonObject;
		try {
			Map<String,Object> valueMap;
			jsonObject = new JSONObject(jsonStr);

			Iterator<String> keyIter=jsonObject.keys();
			valueMap = new HashMap<String, Object>();

			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Object value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG,"getMapForJson:"+e.toString());
		}


		return null;
	}

	/**
	 * Finds the first non-paused activity through the hidden ActivityThread internals.
	 */
	public static Activity getCurrentActivity(){
		// Walks the activity records held by the current ActivityThread in the map's iteration
		// order. A failure in any reflective lookup is logged and gives null, and so does finding
		// every record paused.
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityThread);
			for(Object activityRecord : activities.values()){
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if(!pausedField.getBoolean(activityRecord)){
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		}
		return null;
	}
	/**
	 * cp订单 
	 */
	public static void cpOrderId(Context context,String productId){
		Log.d(LOG_TAG, "--StringUtil----cpOrderId:"+PreferenceUtil.getString(context, "sdkCpOrderId"));
		// Only game ids 2137 and 2135 change the stored id; any other id leaves it as it is. For
		// 2137, the joined fields are Base64-encoded and replace the stored value outright.
		if(2137 == PopApi.getGameId()){
			String cpo="";//服#角色#商品ID#时间戳
			cpo=PreferenceUtil.getString(context, "userOnlineServerId")+"#"+PreferenceUtil.getString(context, "userOnlineRoleId")+"#"+productId+"#"+System.currentTimeMillis();
			byte[] bytes=Base64.encodeBase64(cpo.getBytes());
			cpo=new String(bytes);
			PreferenceUtil.pubString(context, "sdkCpOrderId", cpo);
			Log.d(LOG_TAG, "2137--StringUtil----cpOrderId:"+cpo);
		}else if(2135 == PopApi.getGameId()){
			// This branch edits the value that is already stored, so that value must contain
			// "-0-". Calling it twice adds a second suffix, so "A_101-0-B" becomes
			// "A_101_101-0-B".
			String tempStr=PreferenceUtil.getString(context, "sdkCpOrderId");
			String[] strArray=tempStr.split("-0-");
			// For "A-0-B" and product "com.toe.lorbevio.12" the result is "A_101-0-B". Text after a
			// second "-0-" is dropped.
			String cpo=strArray[0]+"_"+jinglingwangzuoGetId(productId)+"-0-"+strArray[1];
			PreferenceUtil.pubString(context, "sdkCpOrderId", cpo);
			Log.d(LOG_TAG, "2135--StringUtil----cpOrderId:"+cpo+"----productId:"+productId);
		}

	}
	// Maps a store product id to the game's own item id; unknown ids give "".
	private static String jinglingwangzuoGetId(String productId){
		// equals is called on the constants, so a null productId gets "" like any unknown id.
		String tempId="";
		if ("com.toe.lorbevio.12".equals(productId)) {
			tempId="101";
		}else if ("com.toe.lorbevio.11".equals(productId)) {
			tempId="102";
		}else if ("com.toe.lorbevio.10".equals(productId)) {
			tempId="103";
		}else if ("com.toe.lorbevio.09".equals(productId)) {
			tempId="104";
		}else if ("com.toe.lorbevio.08".equals(productId)) {
			tempId="105";
		}else if ("com.toe.lorbevio.07".equals(productId)) {
			tempId="106";
		}else if ("com.toe.lorbevio.13".equals(productId)) {
			tempId="107";
		}else if ("com.toe.lorbevio.14".equals(productId)) {
			tempId="108";
		}else if ("com.toe.lorbevio.15".equals(productId)) {
			tempId="109";
		}else if ("com.toe.lorbevio.16".equals(productId)) {
			tempId="110";
		}else if ("com.toe.lorbevio.17".equals(productId)) {
			tempId="111";
		}else if ("com.toe.lorbevio.18".equals(productId)) {
			tempId="112";
		}else if ("com.toe.lorbevio.19".equals(productId)) {
			tempId="113";
		}else if ("com.toe.lorbevio.20".equals(productId)) {
			tempId="114";
		}else if ("com.toe.lorbevio.21".equals(productId)) {
			tempId="115";
		}else if ("com.toe.lorbevio.22".equals(productId)) {
			tempId="116";
		}else if ("com.toe.lorbevio.06".equals(productId)) {
			tempId="201";
		}else if ("com.toe.lorbevio.05".equals(productId)) {
			tempId="202";
		}else if ("com.toe.lorbevio.01".equals(productId)) {
			tempId="401";
		}else if ("com.toe.lorbevio.02".equals(productId)) {
			tempId="402";
		}else if ("com.toe.lorbevio.03".equals(productId)) {
			tempId="403";
		}else if ("com.toe.lorbevio.04".equals(productId)) {
			tempId="501";
		}
		return tempId;
	}

}
