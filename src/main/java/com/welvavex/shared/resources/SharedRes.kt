/*
 * Locates the app's strings and images on the classpath through moko-resources types that all
 * share this object's class loader. Strings are keys into one base strings bundle, and images are
 * PNG files named after their property. text resolves a string resource without needing
 * composition, so plain code such as window titles can use it.
 */
package com.welvavex.shared.resources

import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.StringResource

/**
 * The app's shared strings (src/main/resources/MR/base/strings.properties) and images
 * (src/main/resources/MR/images).
 */
object SharedRes {
    /**
     * One loader serves every resource, so all of them resolve from the same classpath as this
     * class.
     */
    private val loader: ClassLoader = SharedRes::class.java.classLoader

    object strings {
        /**
         * Every string uses the same bundle path; only the key differs.
         */
        private fun string(key: String) = StringResource(loader, "MR/base/strings", key)

        val app_title = string("app_title")
        val error_launching_welvavex_unity_field = string("error_launching_welvavex_unity_field")
        val error_launching_welvavex_unity_field_no_network = string("error_launching_welvavex_unity_field_no_network")
        val network_certificate_invalid_error_message = string("network_certificate_invalid_error_message")
        val visual_c_runtime_missing_error_message = string("visual_c_runtime_missing_error_message")
        val error_initialising_arcgis_environment = string("error_initialising_arcgis_environment")
        val downloading_additional_components = string("downloading_additional_components")
        val launching_welvavex_unity_field = string("launching_welvavex_unity_field")
        val restart_required_message = string("restart_required_message")
    }

    object images {
        /**
         * For example, image("login_bg_group") refers to MR/images/login_bg_group.png.
         */
        private fun image(name: String) = ImageResource(loader, "MR/images/$name.png")

        val ic_unity_field = image("ic_unity_field")
        val login_bg_city_back = image("login_bg_city_back")
        val login_bg_city_front = image("login_bg_city_front")
        val login_bg_group = image("login_bg_group")
    }
}

/** The string in the default locale; a plain function, so it can be read outside composition. */
fun text(resource: StringResource): String = resource.localized()
