// Stand-in for com.esrieditorapi (not served by any registry): the types this project names, nothing more.
package com.esrieditorapi

open class Geometry

open class SpatialReference
