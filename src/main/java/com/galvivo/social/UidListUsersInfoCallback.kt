/*
 * Handles a users-info response for a list of uids. On failure it reports a -8 error with a null
 * list. On success it starts a thread that pages the uid keys of uidToVidMap, calls
 * HiveGraph.profileGetUserEx for each page and copies image and name into the matching entries of
 * profileList. The matched profiles are cached in HiveUserCache and passed to the listener with a
 * default ResultAPI. uidList is only changed, by removing matched uids.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.socialapi.UsersInfo

/**
 * Like UsersInfoCallback, but without the profile/uid count check. Results carry only the vid
 * cached for their uid, and unmatched uids are simply absent from the list.
 */
class UidListUsersInfoCallback(
    private val listener: SocialHive.ProfileListener?,
    private val uidToVidMap : ArrayMap<String, String>,
    private val uidList: ArrayList<String>
) : Function3<ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>, Unit> {
    override fun invoke(
        result: ResultAPI,
        response: UsersInfo,
        profileList: ArrayList<SocialHive.ProfileHive>
    ) {
        // The error message comes from the response body, and the listener receives null instead
        // of a list.
        if (result.isFailure) {
            listener?.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    response.response.errorMsg
                ), null
            )

        } else {
            val resultProfileLists = ArrayList<SocialHive.ProfileHive>()

            // uids are requested in pages of 300
            val uidListPages = if (uidToVidMap.size > 300) {
                    if (uidToVidMap.size % 300 == 0) {
                        uidToVidMap.size / 300
                    } else {
                        (uidToVidMap.size / 300) + 1
                    }
                } else {
                    1
                }

            // Page count: up to 300 uids give 1 page, and 301 or 600 give 2.
            LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidToVidMap.size : ${uidToVidMap.size}")
            LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidListPages : ${uidListPages}")

            // The listener is invoked from this new thread, not from the thread that delivered the
            // response.
            val thread = Thread {
                for(pageCnt in 0 until uidListPages) {
                    LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, pageCnt : ${pageCnt}")
                    // Each pass builds a fresh array from the map keys and asks getPagedUidList
                    // for page pageCnt with a page size of 300.
                    val targetUidList = SocialHiveImpl.getPagedUidList(uidToVidMap.keys.toTypedArray(), pageCnt, 300)

                    LoggerImpl.dL("[SocialHiveImpl] requestUsersInfoWithUidList, targetUidList.size : " + targetUidList.size)

                    HiveGraph.profileGetUserEx(targetUidList) { responseCode, profileGetUser, profileGetUserList ->
                        if (responseCode == 0) {
                            for (profileData in profileGetUserList) {
                                for (hiveProfile in profileList) {
                                    // Uids match case-sensitively. A profile that matches several
                                    // returned entries is added once per match.
                                    if (hiveProfile.uid.equals(profileData.userId, false)) {
                                        // update profile image and name info

                                        hiveProfile.profileImageUrl = profileData.profileImg
                                        hiveProfile.userName = profileData.profileName
                                        resultProfileLists.add(hiveProfile)
                                        // remove matched uid from the remaining uid list
                                        uidList.remove(hiveProfile.uid)
                                    }
                                }
                            }
                        }
                    }
                }
                HiveUserCache.addProfiles(resultProfileLists)

                listener?.onProfile(
                    ResultAPI(), resultProfileLists
                )

            }

            thread.start()
        }
    }
}
