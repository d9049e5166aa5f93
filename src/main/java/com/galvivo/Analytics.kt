package com.galvivo

import com.galvivo.analytics.Tracker
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

/**
 * Analytics: logs are queued and sent to the SDK's server, leaving the queue as they are
 * delivered; events and ad revenue go to the trackers that are enabled (all are at first).
 */
object Analytics {
    enum class TrackingType { ADJUST, SINGULAR, APPSFLYER, FIREBASE }

    class AnalyticsAdRevenue {
        var revenue = 0.0
        var adPlatform = ""
        var adUnitId = ""
        var adType = ""
        var adPlacement = ""
        var currency = "USD"
    }

    private class AnalyticsLog : ProtocolRequest() {
        override val path get() = UrlManager.Analytics.log
        override val response = ProtocolResponse()
    }

    val trackers = TrackingType.values().associateWith { Tracker(it.name) }
    /** Tracker switches by upper-case name; a tracker not switched is enabled. */
    private val enabled = ConcurrentHashMap<String, Boolean>()
    private val logs = ConcurrentLinkedQueue<JSONObject>()
    private val sender = Executors.newSingleThreadExecutor()

    /** Queues logData to be sent; false when there is none. */
    fun sendAnalyticsLog(logData: JSONObject?): Boolean {
        if (logData == null) return false
        logs.add(logData)
        sender.execute(::deliver)
        return true
    }

    fun getRemainAnalyticsLogCount(): Int = logs.size

    /** Sends the queued logs in one request; they leave the queue once the server took them, else wait for the next send. */
    private fun deliver() {
        val batch = logs.toList()
        if (batch.isEmpty()) return
        val request = Protocol { AnalyticsLog() }
        request.setParam("logs", JSONArray(batch))
        if (request.request().response.result.isSuccess) batch.forEach { logs.remove(it) }
    }

    fun setEnableTracker(type: TrackingType, isEnable: Boolean) { enabled[type.name] = isEnable }

    fun setEnableTrackerWithName(name: String, isEnable: Boolean) { enabled[name.uppercase()] = isEnable }

    private fun enabledTrackers() = trackers.values.filter { enabled[it.name] != false }

    fun sendEvent(eventName: String) = enabledTrackers().forEach { it.trackEvent(eventName) }

    fun sendAdRevenueEvent(analyticsAdRevenue: AnalyticsAdRevenue) = enabledTrackers().forEach { it.trackAdRevenue(analyticsAdRevenue) }

    /** The player's way into the game (funnelTrack, optionTag) is sent as an analytics log. */
    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String) {
        sendAnalyticsLog(JSONObject().put("category", "user_entry_funnel").put("funnel_track", funnelTrack).put("option_tag", optionTag))
    }
}
