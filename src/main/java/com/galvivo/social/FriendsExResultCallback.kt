/*
 * Handles the friend list result. On success it fills in each friend's profile image and, for
 * accounts whose vid type is not v0, their vid, then caches the profiles and reports them to the
 * listener. The enrichment runs on a new background thread that splits the uids into pages of 300
 * for image lookups and then makes a blocking vid request. Failures report an error ResultAPI,
 * with or without the list depending on the stage that failed.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

internal class FriendsExResultCallback(private val listener: SocialHive.ProfileListener) :
        Function2<ResultAPI, ArrayList<SocialHive.ProfileHive>, Unit> {

    override fun invoke(resultApi: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultApi.isSuccess()) {
            try {
                val fridendUidList: ArrayList<String> = ArrayList()
                for (profile in profileList) {
                    // Profiles without a uid keep their slot as an empty string, so positions here
                    // match positions in profileList, which the vid assignment below relies on.
                    fridendUidList.add(profile.uid ?: "")
                }

                Thread {
                    // Profile images are requested in pages of at most 300 uids
                    val pageUnit = 300
                    // The page count is one plus the whole number of 300s in the count; for
                    // example, 650 profiles give 1 + 2 = 3 pages of 300, 300 and 50.
                    var uidListPages = 1

                    if (profileList.size > pageUnit) {
                        uidListPages += (profileList.size / pageUnit)
                    }

                    LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidToVidMap.size : ${profileList.size}")
                    LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidListPages : $uidListPages")

                    for (pageCnt in 0 until uidListPages) {
                        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, pageCnt : $pageCnt")

                        val targetUidList = SocialHiveImpl.getPagedUidList(
                            fridendUidList.toTypedArray(),
                            pageCnt,
                            pageUnit
                        )
                        LoggerImpl.dL("[SocialHiveImpl] getFriendsEx, targetUidList.size : ${targetUidList.size}")

                        // Each profile whose uid matches a returned userId gets that user's image
                        // URL; a non-zero errorCode leaves the page's profiles unchanged.
                        HiveGraph.profileGetUserEx(targetUidList) { errorCode, profileGetUser, userList ->
                            if (errorCode != 0) {
                                return@profileGetUserEx
                            }

                            userList.forEach {
                                for (profile in profileList) {
                                    if (profile.uid.equals(it.userId)) {
                                        profile.profileImageUrl = it.profileImg
                                    }
                                }
                            }
                        }
                    }


                    // Accounts with vid type v0 skip the vid lookup, and their profiles are
                    // reported with images only.
                    if (HiveLifecycle.getAccount().vidType != "v0") {
                        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, find vid")

                        val resultVid = AuthNetwork.LoginCenter.getVid(fridendUidList)
                                .request()

                        // A failed vid request reports a network error with no list and ends the
                        // thread.
                        if (!resultVid.response.isSuccess()) {
                            listener.onProfile(
                                ResultAPI(
                                    -1,
                                    ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                                    ""
                                ), null
                            )
                            return@Thread
                        }

                        try {
                            // Vids are assigned by position only when the response has one vid per
                            // uid; otherwise the profiles are cached without vids.
                            if (fridendUidList.size == resultVid.response.vidList.size) {
                                for (index in 0 until resultVid.response.vidList.size) {
                                    profileList[index].setVid(resultVid.response.vidList[index])
                                }
                            }
                            HiveUserCache.addProfiles(profileList)
                        } catch (e: Exception) {
                            // An exception while assigning vids or caching still hands back the
                            // profile list, but under a response-failure code.
                            LoggerImpl.w("getFriendsEx, Exception : $e")
                            listener.onProfile(
                                ResultAPI(
                                    -1,
                                    ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                                    ""
                                ), profileList
                            )
                            return@Thread
                        }
                    }

                    listener.onProfile(ResultAPI(), profileList)
                }.start()

                return
            } catch (e: Throwable) {
                // This catches failures while building the uid list or starting the thread, and
                // reports code -99 with no list.
                e.printStackTrace()
                listener.onProfile(
                    ResultAPI(
                        -99,
                        ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                        ""
                    ), null
                )
                return
            }
        }

        // A failed friends request is reported as a network error with no list.
        val result = ResultAPI(
            ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
            ""
        )
        listener.onProfile(result, null)
    }

}
