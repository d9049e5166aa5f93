package com.galvivo.social

import com.galvivo.SocialHive
import java.util.concurrent.ConcurrentHashMap

/** Profiles fetched so far, by uid; gives the uid of a vid for the profile requests by vid. */
object HiveUserCache {
    private val profiles = ConcurrentHashMap<String, SocialHive.ProfileHive>()

    /** A profile without a vid keeps the vid cached for its uid. */
    fun addProfile(profile: SocialHive.ProfileHive) {
        profile.uid?.let { profile.vid = profile.vid ?: profiles[it]?.vid; profiles[it] = profile }
    }

    fun addProfiles(profileList: List<SocialHive.ProfileHive>) = profileList.forEach { addProfile(it) }

    fun getProfile(uid: String): SocialHive.ProfileHive? = profiles[uid]

    fun getUid(vid: String): String? = profiles.values.firstOrNull { it.vid == vid }?.uid
}
