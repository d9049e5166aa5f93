package com.galvivo.plugin;

import com.galvivo.ResultAPI;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the engine bridge. */
public class HivePlugin {

    /**
     * The answer to an engine request: the request's method and identifier, so the engine matches
     * it to its call, and the result's errorCode, code and message where there is a result.
     */
    public static JSONObject createResponse(ResultAPI result, JSONObject jsonParam) {
        JSONObject response = new JSONObject();
        try {
            response.putOpt("method", jsonParam.opt("method"));
            response.putOpt("identifier", jsonParam.opt("identifier"));
            if (result != null) {
                response.put("errorCode", result.getErrorCode());
                response.put("code", result.getCode().name());
                response.put("message", result.getMessage());
            }
        } catch (JSONException e) {
        }
        return response;
    }
}
