package com.galvivo.module

/** Keys of the Google Play services library versions that GoogleBase.getVersionInfo reports. */
object ModuleCheckName {
    const val Play_Services_Ads_Identifier = "play-services-ads-identifier"
    const val Play_Services_Analytics = "play-services-analytics"
}
