/*
 * Holds the ordered flow screens, which are replaced as a whole, and the index of the next screen,
 * which presenters update.
 */
package com.sdk.getidlib.model.data.repository.flow

import com.sdk.getidlib.model.app.navigation.ScreenFlowItem

/** The screens of the flow in order, and the position of the one that comes next. */
class FlowRepository(var activeFlows: List<ScreenFlowItem>) {
    var indexNextScreen = 0

    fun onUpdateFlows(flows: List<ScreenFlowItem>) {
        activeFlows = flows
    }
}
