/*
 * Bridges engine requests to com.galvivo.PlatformHelper.INSTANCE. executeNative dispatches by
 * method name onto the UI thread of the most recent HiveActivity and returns an empty string at
 * once. share and requestUserPermissions then finish asynchronously: each builds a response from
 * HivePlugin.createResponse plus its result fields and delivers it through callEngine to the same
 * targetObject. completeUpdate only forwards an int and replies nothing. Results therefore never
 * come back through the return value.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.platformhelper.PlatformShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {

    private ICallEngine callEngine;

    public PlatformHelper(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String share(String targetObject, JSONObject jsonParam) {
        int shareType = jsonParam.optInt("shareType");
        String shareSubject = jsonParam.optString("shareSubject");
        String shareText = jsonParam.optString("shareText");
        // Stays empty when "shareMedia" is missing.
        String[] shareMedia = new String[0];
        JSONArray shareMediaList = new JSONArray();
        try {
            shareMediaList = jsonParam.getJSONArray("shareMedia");
            shareMedia = new String[shareMediaList.length()];
            for (int i = 0; i < shareMediaList.length(); i++) {
                shareMedia[i] = shareMediaList.getString(i);
            }
        } catch (JSONException e) {
            // Any JSON failure, including a non-string element partway through, discards the
            // entries already copied and sends no media at all.
            shareMedia = new String[0];
        }

        PlatformShare mPlatformShare = new PlatformShare();
        mPlatformShare.setShareType(shareType);
        mPlatformShare.setSubject(shareSubject);
        mPlatformShare.setText(shareText);
        mPlatformShare.setMedia(shareMedia);

        com.galvivo.PlatformHelper.INSTANCE.share(mPlatformShare, new com.galvivo.PlatformHelper.PlatformHelperListener() {
            @Override
            public void onShare(Boolean isSuccess) {
                ResultAPI result = null;
                // Success maps to a default ResultAPI; failure maps to code -99 with CommonUnknown
                // and an empty message. isSuccess is echoed in the response either way.
                if (isSuccess) {
                    result = new ResultAPI();
                } else {
                    result = new ResultAPI(-99, ResultAPI.Code.CommonUnknown, "");
                }

                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("isSuccess", isSuccess);
                } catch (Exception e) {
                }

                String responseText = response.toString();
                // Each callback replies to the targetObject of its own call, captured when share
                // was invoked.
                callEngine.callEngine(targetObject, responseText);
            }
        });
        return "";
    }

    public String requestUserPermissions(String targetObject, JSONObject jsonParam) {
        JSONArray requestList = new JSONArray();
        List<String> requests = new ArrayList<String>();
        // Unlike share, a bad element stops the copy but keeps the entries read so far. A missing
        // "requests" array sends an empty list.
        try {
            requestList = jsonParam.getJSONArray("requests");
            for (int i = 0; i < requestList.length(); i++) {
                requests.add(requestList.getString(i));
            }
        } catch (Exception e) {
        }

        com.galvivo.PlatformHelper.INSTANCE.requestUserPermissions(requests, new com.galvivo.PlatformHelper.RequestUserPermissionsListener() {
            @Override

            public void onRequestUserPermissions(ResultAPI result, List<String> granted, List<String> denied) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                // Any exception while building the arrays is swallowed, so the response is still
                // sent, possibly without "granted", "denied" or both.
                try {
                    JSONArray grantedObject = new JSONArray();
                    for (String item : granted) {
                        grantedObject.put(item);
                    }
                    response.put("granted", grantedObject);

                    JSONArray deniedObject = new JSONArray();
                    for (String item : denied) {
                        deniedObject.put(item);
                    }
                    response.put("denied", deniedObject);

                } catch (Exception e) {
                }

                String responseText = response.toString();
                callEngine.callEngine(targetObject, responseText);

            }
        });

        return "";
    }

    /**
     * Produces no response for the engine; completeState is passed through unchecked.
     */
    public void completeUpdate(String targetObject, JSONObject jsonParam) {
        int completeState = jsonParam.optInt("completeState");

        com.galvivo.PlatformHelper.INSTANCE.completeUpdate(completeState);

    }


    public String executeNative(String method, final String targetObject, final JSONObject jsonParam) {
        // Without an initialized HiveActivity there is no activity to post to, so the call logs an
        // error and is dropped with no callback.
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // The work runs on the UI thread after this method has returned. Method names other than
        // the three below are ignored without a log or reply.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("share".equals(method)) {
                    share(targetObject, jsonParam);
                } else if ("requestUserPermissions".equals(method)) {
                    requestUserPermissions(targetObject, jsonParam);
                } else if ("completeUpdate".equals(method)) {
                    completeUpdate(targetObject, jsonParam);
                }
            }
        });

        return "";
    }
}
