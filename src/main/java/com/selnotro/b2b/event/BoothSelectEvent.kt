/*
 * Immutable event holding nullable areaId, selectIds and num strings.
 */
package com.selnotro.b2b.event

class BoothSelectEvent(
        val areaId: String?,
        val selectIds: String?,
        val num: String?
) {

}
