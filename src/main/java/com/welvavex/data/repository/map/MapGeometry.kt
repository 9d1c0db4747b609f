/*
 * Lets shared code create map geometries through a factory that platform code must install in the
 * companion object. Until then, factory is null.
 */
package com.welvavex.data.repository.map

import com.esrieditorapi.Geometry
import com.esrieditorapi.SpatialReference

/** A geometry of the map, made by the platform's factory. */
interface MapGeometry {
    interface Factory {
        fun create(geometry: Geometry?, spatialReference: SpatialReference?): MapGeometry?
    }

    companion object {
        var factory: Factory? = null
    }
}

class DesktopMapGeometry(val geometry: Geometry, val spatialReference: SpatialReference?) : MapGeometry
