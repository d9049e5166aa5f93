// Stand-in for the outside tracker SDKs (Adjust, Singular, AppsFlyer, Firebase), which are not served:
// a plain tracker that records the events and ad revenue it is given.
package com.galvivo.analytics

import com.galvivo.Analytics
import java.util.Collections

class Tracker(val name: String) {
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    val adRevenues: MutableList<Analytics.AnalyticsAdRevenue> = Collections.synchronizedList(ArrayList())

    fun trackEvent(eventName: String) { events.add(eventName) }

    fun trackAdRevenue(revenue: Analytics.AnalyticsAdRevenue) { adRevenues.add(revenue) }
}
