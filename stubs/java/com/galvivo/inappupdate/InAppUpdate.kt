// Stand-in for the in-app update of the store (an outside SDK, not served): a plain one that records
// the states completeUpdate is given (the store's would install a downloaded update and restart the app).
package com.galvivo.inappupdate

import java.util.Collections

object InAppUpdate {
    val completedStates: MutableList<Int> = Collections.synchronizedList(ArrayList())

    fun completeUpdate(state: Int) { completedStates.add(state) }
}
