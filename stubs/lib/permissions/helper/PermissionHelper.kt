// Stand-in for the permission helper library, which no package registry serves: only the members
// that SplashActivity uses. SplashActivity asks and reads the result itself; this holds the request
// and answers the rationale and already-granted questions.
package lib.permissions.helper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(val activity: Activity?, val permissions: Array<String>?, val requestCode: Int) {

    val tag = "PermissionHelper"
    var callback: PermissionCallback? = null

    /** Whether a rationale was due when the request was made. */
    var rationaleRequested = false

    var grantListener: () -> Unit = {}
    var partialGrantListener: (Array<String>) -> Unit = {}

    /** Called with true when the denial is permanent. */
    var resultState: (Boolean) -> Unit = {}

    fun shouldShowRationale(permissions: Array<out String>): Boolean =
        permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity!!, it) }

    fun permissionsToRequest(permissions: Array<String>): Array<String> = permissions.filter {
        ContextCompat.checkSelfPermission(activity!!, it) != PackageManager.PERMISSION_GRANTED
    }.toTypedArray()

    interface PermissionCallback {
        fun onGranted()
        fun onShowRationale()
        fun onPermanentlyDenied()
        fun onSomePermissionsGranted(grantedPermission: Array<String>)
    }
}
