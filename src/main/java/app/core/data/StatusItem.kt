package app.core.data

import java.io.File

/** A status file on the phone; videos show the play icon and preview in the video player. */
data class StatusItem(@JvmField val file: File, @JvmField val isVideo: Boolean = false)
