/*
 * Completes a single-user profile request by passing the result to the listener, with a one-item
 * list when a profile came back.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserEx

internal class UserProfileResultCallback(private val listener: SocialHive.ProfileListener) :
        Function3<ResultAPI, UserEx, SocialHive.ProfileHive?, Unit> {

    override fun invoke(
        resultAPI: ResultAPI,
        userEx: UserEx,
        profile: SocialHive.ProfileHive?
    ) {
        // On failure, the result is replaced with code -8 and the response's error message.
        if (resultAPI.isFailure()) {
            listener.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    userEx.response.errorMsg
                ), null
            )

            return
        }

        // A successful result with no profile is still reported as success, with a null list.
        var arrayList: ArrayList<SocialHive.ProfileHive>? = null
        if (profile != null) {
            arrayList = ArrayList()

            arrayList.add(profile)
        }

        listener.onProfile(resultAPI, arrayList)
    }

}
