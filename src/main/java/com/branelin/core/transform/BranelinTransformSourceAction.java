/*
 * Source side of a transform: an internal model (e.g. CommonAccount) gives its plain fields as a
 * JSONObject and, where it has them, objects that JSON cannot carry as a map.
 */
package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

public interface BranelinTransformSourceAction {
    JSONObject getCommonData();

    Map<String, Object> getComplexData();
}
