/*
 * Target side of a transform: a public read-only object (e.g. BranelinSDKAccessToken) fills its
 * fields from the source's JSON data and complex-data map.
 */
package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

public interface BranelinTransformTargetAction {
    void onGetData(JSONObject jsonObject, Map<String, Object> extMap);
}
