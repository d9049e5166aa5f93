/*
 * Completes a users-info lookup that is keyed by vid. It first checks that the response profile
 * count equals the size of uidToVidMap. A background thread then pages the map's uid keys through
 * HiveGraph.profileGetUser, fills image, name and vid into the matching profiles, caches them and
 * reports them. Each vid still left in vidList is appended as a profile that carries only that
 * vid.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UsersInfo

class UsersInfoCallback(
    private val listener: SocialHive.ProfileListener?,
    private val uidToVidMap : ArrayMap<String, String>,
    private val vidList : ArrayList<String>
) : Function3<ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>, Unit> {
    override fun invoke(
        result: ResultAPI,
        response: UsersInfo,
        profileList: ArrayList<SocialHive.ProfileHive>
    ) {
        if (result.isFailure) {
            listener?.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    response.response.errorMsg
                ), null
            )

        } else {
            // Example: 5 profiles for a 4-entry map fail here with code -1 and a null list, before
            // any thread starts.
            if (profileList.size != uidToVidMap.size) {
                listener?.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        "Response profile does not match vid count"
                    ), null
                )
                return
            }

            val resultProfileLists = ArrayList<SocialHive.ProfileHive>()

            // uids are requested in pages of 300
            val uidListPages = if( uidToVidMap.size > 0 ) {
                if (uidToVidMap.size > 300) {
                    if (uidToVidMap.size % 300 == 0) {
                        uidToVidMap.size / 300
                    } else {
                        (uidToVidMap.size / 300) + 1
                    }
                } else {
                    1
                }
            } else { 0 }


            val thread = Thread {
                for(pageCnt in 0 until uidListPages) {
                    val targetUidList = SocialHiveImpl.getPagedUidList(uidToVidMap.keys.toTypedArray(), pageCnt, 300)

                    // Success is judged by the response object's resultCode; the callback's first
                    // argument is ignored.
                    HiveGraph.profileGetUser(targetUidList) { _, profileGetUser, profileGetUserList ->
                        if (profileGetUser.response.resultCode == 0) {
                            for (profileData in profileGetUserList) {
                                for (hiveProfile in profileList) {
                                    if (hiveProfile.uid.equals(profileData.userId, false)) {
                                        // update profile image and name info
                                        hiveProfile.profileImageUrl = profileData.profileImg
                                        hiveProfile.userName = profileData.profileName
                                        // Removing the matched vid keeps it out of the vid-only
                                        // entries added later. ArrayList.remove drops one
                                        // occurrence per match.
                                        hiveProfile.vid = uidToVidMap[hiveProfile.uid]
                                        resultProfileLists.add(hiveProfile)
                                        // remove matched vid from the remaining vid list
                                        vidList.remove(hiveProfile.vid)
                                    }
                                }
                            }
                        }
                    }
                }

                // Only matched profiles are cached, because the vid-only entries are appended
                // after this call.
                HiveUserCache.addProfiles(resultProfileLists)

                // add a profile holding only the vid for every vid that was not matched
                if (vidList.isNotEmpty()) {
                    // Example: vidList [a, b, c] with only b matched yields two extra profiles,
                    // for a and c, each with a null uid.
                    for (vid : String in vidList) {
                        val profileHive = SocialHive.ProfileHive()
                        profileHive.vid = vid
                        profileHive.uid = null

                        resultProfileLists.add(profileHive)
                    }
                }

                listener?.onProfile(
                    ResultAPI(), resultProfileLists
                )

            }

            thread.start()
        }
    }
}
