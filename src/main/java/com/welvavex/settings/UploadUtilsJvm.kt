/*
 * Places upload backups in a folder under the app folder; initBackups creates that folder.
 */
package com.welvavex.settings

import documentRoot
import java.io.File

object UploadUtilsJvm {
    /** Where uploads are backed up before they are sent. */
    val backupDirectory = File(documentRoot, "backups")

    fun initBackups() {
        backupDirectory.mkdirs()
    }
}
