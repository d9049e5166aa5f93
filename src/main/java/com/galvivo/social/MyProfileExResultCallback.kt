/*
 * Completes a my-profile request. On success it looks the profile up again by uid to fill in its
 * image URL and display name, caches it and reports it as a one-item list. Failures report an
 * error with no list.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserMeEx

internal class MyProfileExResultCallback(private val listener: SocialHive.ProfileListener) :
        Function3<ResultAPI, UserMeEx, SocialHive.ProfileHive?, Unit> {

    override fun invoke(
        resultApi: ResultAPI,
        userMeEx: UserMeEx,
        profile: SocialHive.ProfileHive?
    ) {
        // A failed profile request reports code -8 with the response's error message.
        if (resultApi.isFailure()) {
            listener?.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    userMeEx.response.errorMsg
                ), null
            )
            return
        }

        val userNoList = ArrayList<String?>()
        // A null profile still adds a null uid, so the lookup runs and, when it succeeds, ends in
        // the GetMyProfile failure branch.
        userNoList.add(profile?.uid)
        HiveGraph.profileGetUserEx(userNoList
        ) { errorCode, userData, userList ->
            if (errorCode == 0) {
                userList.forEach {
                    if (profile?.uid.equals(it.userId)) {
                        profile?.profileImageUrl = it.profileImg
                        profile?.userName = it.profileName
                    }
                }

                if (profile != null) {
                    val arrayList = arrayListOf(profile)
                    HiveUserCache.addProfile(profile)
                    listener?.onProfile(ResultAPI(), arrayList)

                } else {
                    listener.onProfile(
                        ResultAPI(
                            ResultAPI.Code.SocialHIVEResponseFailGetMyProfile,
                            ""
                        ), null
                    )

                }
            } else {
                // A failed image lookup reuses the same -8 result and the profile response's
                // errorMsg, not an error from the lookup itself.
                listener?.onProfile(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        userMeEx.response.errorMsg
                    ), null
                )
            }
        }
    }
}
