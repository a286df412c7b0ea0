/*
 * Runs the app's splash screen, which gets storage write permission, prepares an app folder and
 * then plays a logo animation. On Android 10 (Q) and earlier, onCreate calls
 * requestStoragePermission. That method either reports a grant at once or asks the system, whose
 * answer comes back through onRequestPermissionsResult. Both paths report to the same
 * PermissionHelper callback. The folder setup and the fade animation run only in onGranted, and
 * they use the animationSet that onCreate creates before the permission flow starts. On newer
 * versions no permission is requested, and a non-cancelable dialog closes the activity.
 */
package solsator.whatsappstatusdownloader.ui

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import solsator.whatsappstatussaverdownloader.R

import app.main.BaseActivity
import app.navigation.NavigationListener
import app.storage.AppPreferences
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import lib.permissions.helper.PermissionHelper

import java.io.File

class SplashActivity : BaseActivity() {

    /**
     * Assigned in onCreate before requestStoragePermission runs, because onGranted may run inside
     * that call and needs the set to exist.
     */
    lateinit var animationSet: AnimatorSet
    /**
     * Assigned only in requestStoragePermission, so on versions above Q it stays uninitialized and
     * must not be read.
     */
    lateinit var permissionHelper: PermissionHelper

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        //Hide the status and navigation bars
        val decorView: View = window.decorView
        // Bitwise or combines the flags: the layout stays stable under the hidden bars, and
        // immersive-sticky brings the bars back only briefly after a swipe.
        val uiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiFlags

        setContentView(R.layout.activity_splash)

        animationSet = AnimatorSet()
        // Q is API 29. Above it, the permission flow and the animation never start.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            requestStoragePermission()
        } else {
            val alertDialog = MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
            alertDialog
                .setTitle("Not supported")
                .setMessage("This app is not compatible with the current android version on this device due to updated storage access permissions. Please contact us for more details.")
                .setCancelable(false)
                .setPositiveButton("Dismiss", DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                    // The dialog cannot be cancelled, so this button is the only way out of the
                    // screen.
                    finish()
                })
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check keeps a lateinit read from throwing
        // UninitializedPropertyAccessException.
        if (this::animationSet.isInitialized) {
            // Removing the listeners stops the animation set from notifying the navigation
            // listener after the activity is destroyed.
            animationSet.removeAllListeners()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for this helper's request code, 100, are handled here. Empty arrays mean
        // the request was interrupted: neither a grant nor a denial, so nothing is decided.
        if (requestCode == permissionHelper.requestCode && grantResults.isNotEmpty()) {
            // With the single storage permission, a result of [DENIED] leaves grantedPermissions
            // empty and sets anyDenied to true. A result of [GRANTED] takes the else branch below.
            var anyDenied = false
            val grantedPermissions: MutableList<String> = mutableListOf()

            grantResults.forEachIndexed { index, result ->
                when (result) {
                    PackageManager.PERMISSION_GRANTED ->
                        grantedPermissions.add(permissions[index])
                    else ->
                        anyDenied = true
                }
            }
            if (anyDenied) {
                val showRationale = permissionHelper.shouldShowRationale(permissions)
                // rationaleRequested holds the helper's rationale answer from before the request.
                // If it was false then and is still false now, the denial is treated as permanent.
                // If either answer is true, the user is asked again.
                if (!permissionHelper.rationaleRequested && !showRationale) {
                    Log.d(permissionHelper.tag, "PERMISSION: Permission Denied By System")
                    permissionHelper.callback?.onPermanentlyDenied()
                    // resultState gets true for a permanent denial and false for a denial that can
                    // be asked again.
                    permissionHelper.resultState.invoke(true)
                } else {
                    Log.i(permissionHelper.tag, "PERMISSION: Permission Denied")
                    // Partial grants are reported only when at least one permission was granted.
                    // With only the storage permission requested, this list is empty whenever
                    // anyDenied is true.
                    if (grantedPermissions.isNotEmpty()) {
                        permissionHelper.callback?.onSomePermissionsGranted(grantedPermissions.toTypedArray())
                        permissionHelper.partialGrantListener.invoke(grantedPermissions.toTypedArray())
                    }
                    // The rationale dialog's button calls requestStoragePermission again, so the
                    // flow repeats until the user grants or the denial becomes permanent.
                    permissionHelper.callback?.onShowRationale()
                    permissionHelper.resultState.invoke(false)
                }
            } else {
                Log.i(permissionHelper.tag, "PERMISSION: Permission Granted")
                // The callback runs first and grantListener second, the same order as the
                // already-granted path in requestStoragePermission.
                permissionHelper.callback?.onGranted()
                permissionHelper.grantListener.invoke()
            }
        }
    }

    fun requestStoragePermission() {
        // Each call builds a new helper and replaces the old one, so callback and
        // rationaleRequested start over on every retry.
        permissionHelper =
            PermissionHelper(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                100)
        permissionHelper.callback = object : PermissionHelper.PermissionCallback {
            override fun onGranted() {

                //Setup folders
                val appContext = this@SplashActivity

                var externalDirectory = Environment.getExternalStorageDirectory()
                // The folder is named after the app's visible label and sits in the root of
                // external storage.
                var appFolder = File(externalDirectory, appContext.applicationInfo.loadLabel(appContext.packageManager).toString())

                //Create a folders if they don't exist
                if (!appFolder.exists()) {
                    appFolder.mkdirs()
                }

                //Cache the app folder path in Shared Preferences
                AppPreferences.getInstance(appContext).prefs.edit().putString(
                    "SP_APP_FOLDER",
                    appFolder.path
                ).apply()

                // The logo's alpha goes from 1 to 0.5 and back to 1 in two 900 ms steps after a
                // 200 ms delay, about 2000 ms in all.
                val LOGO_OFFSET = 0.5f
                val ANIM_STEP = 900L

                //Setup & start the splash screen animation
                val oaAlpha1 = ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.logo),
                    "alpha",
                    1f,
                    LOGO_OFFSET
                )
                oaAlpha1.setDuration(ANIM_STEP)
                val oaAlpha2 = ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.logo),
                    "alpha",
                    LOGO_OFFSET,
                    1f
                )
                oaAlpha2.setDuration(ANIM_STEP)

                animationSet.startDelay = 200
                // play(oaAlpha2).after(oaAlpha1) runs the fade-out first and the fade-in second.
                animationSet.play(oaAlpha2).after(oaAlpha1)
                // The listener is attached before start so that it receives the set's lifecycle
                // events.
                animationSet.addListener(NavigationListener(this@SplashActivity))
                animationSet.start()
            }

            override fun onShowRationale() {
                showDialog(
                    "Storage permission is required to save WhatsApp statuses to your phone. Please allow the requested permissions to continue using the app.",
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        // Asks again and builds a new helper, which records the rationale state
                        // again.
                        requestStoragePermission()
                    }
                )
            }

            override fun onPermanentlyDenied() {
                showDialog(
                    "Storage permission is required to save WhatsApp statuses to your phone. Please allow the requested permissions and restart the app.",
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        var intent = Intent()
                        // Opens this package's app details page in system settings, then finishes
                        // the activity, since the dialog tells the user to restart the app.
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", packageName, null)
                        this@SplashActivity.startActivity(intent)
                        finish()
                    }
                )
            }

            override fun onSomePermissionsGranted(grantedPermission: Array<String>) {
            }
        }

        //Request the permissions only if any of them is not granted yet
        var allGranted = true
        // Stops at the first permission that is not granted. One missing permission is enough to
        // make a system request.
        for (permission in permissionHelper.permissions!!) {
            if (ContextCompat.checkSelfPermission(permissionHelper.activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            }
        }
        if (!allGranted) {
            // The rationale state is recorded before the request so that
            // onRequestPermissionsResult can compare it with the state after the user answers.
            permissionHelper.rationaleRequested = permissionHelper.shouldShowRationale(permissionHelper.permissions!!)
            ActivityCompat.requestPermissions(
                permissionHelper.activity!!,
                permissionHelper.permissionsToRequest(permissionHelper.permissions!!),
                permissionHelper.requestCode
            )
        } else {
            // When everything is already granted, no system dialog appears and onGranted runs at
            // once, still inside onCreate.
            Log.i(permissionHelper.tag, "PERMISSION: Permission Granted")
            permissionHelper.callback?.onGranted()
            permissionHelper.grantListener.invoke()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    //Function to show an AlertDialog
    private fun showDialog(message: String, listener: DialogInterface.OnClickListener) {
        // The dialog cannot be cancelled, so only the "Allow" button, through the given listener,
        // can close it.
        val alertDialogBuilder = MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("Allow", listener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * All three BaseActivity hooks return null. The layout is set directly in onCreate with
     * setContentView.
     */
    override fun getContentLayoutId(): Int? {
        return null
    }

    override fun createFragment(): Fragment? {
        return null
    }

    override fun getBannerPlacementId(): String? {
        return null
    }
}
