package com.galvivo.userengagement

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.protocol.Protocol

/** Hands the request's params to the UserEngagement module, where one is registered. */
fun Protocol<*>.appendQueryParameters(protocol: Protocol<*>) {
    (HiveModuleManager.getHiveModule(HiveModuleName.UserEngagement) as? HiveUserEngagement)
            ?.appendEventQueryParameters(protocol.params)
}
