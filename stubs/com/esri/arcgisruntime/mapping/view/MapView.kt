// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
// A map renderer is not rebuilt: this JavaFX node draws no tiles, it shows which map it was given.
package com.esri.arcgisruntime.mapping.view

import com.esri.arcgisruntime.mapping.ArcGISMap
import javafx.scene.control.Label
import javafx.scene.layout.StackPane

class MapView : StackPane() {
    private val label = Label("No map")

    var map: ArcGISMap? = null
        set(value) {
            field = value
            label.text = value?.let { "Basemap: ${it.basemap?.baseLayer?.uri}\nwkid: ${it.spatialReference.wkid}" } ?: "No map"
        }

    init {
        style = "-fx-background-color: #CFE3F5;"
        children.add(label)
    }
}
