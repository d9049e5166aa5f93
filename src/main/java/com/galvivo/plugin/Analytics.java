/*
 * Adapts calls that arrive with a JSON parameter object into calls on the shared
 * com.galvivo.Analytics.INSTANCE. Arguments are read with opt* getters, so absent keys become
 * defaults instead of exceptions. Methods that report a value build their reply with
 * HivePlugin.createResponse from the incoming parameters, add one result field, and return it as
 * text.
 */
package com.galvivo.plugin;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reads arguments from the engine's JSON and forwards them to com.galvivo.Analytics.INSTANCE. Only
 * the log-sending and count calls return a JSON response; the others return an empty string.
 */
public class Analytics {

    private ICallEngine callEngine;

    public Analytics(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String sendAnalyticsLog(String targetObject, JSONObject jsonParam) {
        // optJSONObject yields null when "logData" is missing or is not an object, and that null
        // is passed on unchanged.
        JSONObject logData = jsonParam.optJSONObject("logData");

        boolean sendAnalyticsLog = com.galvivo.Analytics.INSTANCE.sendAnalyticsLog(logData);

        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        // A failure to add the field is swallowed, so the caller still gets response text, only
        // without sendAnalyticsLog.
        try {
            response.put("sendAnalyticsLog", sendAnalyticsLog);
        } catch (Exception e) {
        }

        String responseText = response.toString();
        return responseText;
    }

    public String setEnableTracker(String targetObject, JSONObject jsonParam) {
        // The string must exactly match a TrackingType constant name. Otherwise Enum.valueOf
        // throws IllegalArgumentException, and nothing here catches it.
        com.galvivo.Analytics.TrackingType trackingType = com.galvivo.Analytics.TrackingType.valueOf(jsonParam.optString("trackingType"));
        // A missing "isEnable" reads as false, so omitting it passes false to the tracker call.
        Boolean isEnable = jsonParam.optBoolean("isEnable");

        com.galvivo.Analytics.INSTANCE.setEnableTracker(trackingType, isEnable);
        return "";
    }

    public String setEnableTrackerWithName(String targetObject, JSONObject jsonParam) {
        String name = jsonParam.optString("name");
        Boolean isEnable = jsonParam.optBoolean("isEnable");

        com.galvivo.Analytics.INSTANCE.setEnableTrackerWithName(name, isEnable);
        return "";
    }

    public String sendEvent(String targetObject, JSONObject jsonParam) {
        String eventName = jsonParam.optString("eventName");

        com.galvivo.Analytics.INSTANCE.sendEvent(eventName);
        return "";
    }

    public String sendAdRevenueEvent(String targetObject, JSONObject jsonParam) {
        JSONObject analyticsAdRevenueObject = jsonParam.optJSONObject("analyticsAdRevenue");

        // Missing or non-numeric revenue becomes 0.0 rather than failing.
        double revenue = analyticsAdRevenueObject.optDouble("revenue", 0.0);
        String adPlatform = analyticsAdRevenueObject.optString("adPlatform");
        String adUnitId = analyticsAdRevenueObject.optString("adUnitId");
        String adType = analyticsAdRevenueObject.optString("adType");
        String adPlacement = analyticsAdRevenueObject.optString("adPlacement");
        // Defaults to "USD" only when the key is absent. A code that is present but unrecognized
        // is handled by the fallback below.
        String currencyCode = analyticsAdRevenueObject.optString("currency", "USD");

        com.galvivo.Analytics.AnalyticsAdRevenue analyticsAdRevenue = new com.galvivo.Analytics.AnalyticsAdRevenue();

        analyticsAdRevenue.setRevenue(revenue);
        analyticsAdRevenue.setAdPlatform(adPlatform);
        analyticsAdRevenue.setAdUnitId(adUnitId);
        analyticsAdRevenue.setAdType(adType);
        analyticsAdRevenue.setAdPlacement(adPlacement);

        // Starts from USD so a value survives if getInstance rejects currencyCode with
        // IllegalArgumentException. For example, "EUR" replaces it, while an unknown code leaves
        // "USD". Only a code that Currency accepts reaches setCurrency.
        Currency currency = Currency.getInstance(Locale.US);
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (Exception e) {
        }

        analyticsAdRevenue.setCurrency(currency.getCurrencyCode());

        com.galvivo.Analytics.INSTANCE.sendAdRevenueEvent(analyticsAdRevenue);
        return "";
    }

    public String getRemainAnalyticsLogCount(String targetObject, JSONObject jsonParam) {

        int getRemainAnalyticsLogCount = com.galvivo.Analytics.INSTANCE.getRemainAnalyticsLogCount();

        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getRemainAnalyticsLogCount", getRemainAnalyticsLogCount);
        } catch (Exception e) {
        }

        String responseText = response.toString();
        return responseText;
    }

    public String sendUserEntryFunnelsLogs(String targetObject, JSONObject jsonParam) {
        // Absent keys become empty strings.
        String funnelTrack = jsonParam.optString("funnelTrack");
        String optionTag = jsonParam.optString("optionTag");

        com.galvivo.Analytics.INSTANCE.sendUserEntryFunnelsLogs(funnelTrack, optionTag);
        return "";
    }

}
