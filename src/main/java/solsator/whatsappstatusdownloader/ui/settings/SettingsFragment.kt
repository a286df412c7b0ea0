/*
 * Builds the settings screen and acts on taps: sharing the app, emailing feedback with device
 * details, starting premium or support purchases, and switching the dark theme. The adsEnabled
 * flag also decides whether the theme switch is applied or a checked box instead leads to an
 * upgrade prompt. The theme branch and launchPurchase both use the Context captured in onAttach,
 * so they need the fragment to be attached.
 */
package solsator.whatsappstatusdownloader.ui.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import solsator.whatsappstatusdownloader.App
import solsator.whatsappstatussaverdownloader.R
import app.billing.PurchaseManager
import app.main.BaseActivity
import app.storage.AppPreferences
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.takisoft.preferencex.PreferenceCategory
import com.takisoft.preferencex.PreferenceFragmentCompat

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Inside this class, context refers to this field rather than to the Fragment's own getter.
     */
    private var context: Context? = null

    /**
     * adsEnabled picks the XML: true loads settings_paid, false loads settings.
     */
    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        val app = App.getInstance()
        if (app.adsEnabled) {
            this.setPreferencesFromResource(R.xml.settings_paid, rootKey)
        } else {
            this.setPreferencesFromResource(R.xml.settings, rootKey)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        return object : PreferenceGroupAdapter(preferenceScreen) {
            override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
                val preference: Preference = getItem(position)
                preference.onBindViewHolder(holder)
                // Category rows lose their start padding, other rows hide the icon frame when there is no icon
                if (preference is PreferenceCategory) {
                    setPaddingRecursively(holder.itemView)
                } else {
                    val icon = holder.itemView.findViewById<View>(R.id.icon_frame)
                    if (icon != null) {
                        icon.visibility = if (preference.icon == null) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Share and feedback rows are matched by their displayed title and the rest by key; whichever
     * branch runs, the click is still passed to the superclass and its result is returned.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.title == getString(R.string.pref_share)) {
            val context = requireContext()

            // The market link is appended directly after the message, with no separator added
            // here.
            val textToShare = getString(R.string.message_app_share) + getString(R.string.app_market_link)
            with(Intent()) {
                action = Intent.ACTION_SEND
                type = "text/plain"
                // If starting the chooser throws, the exception is only printed and the click goes
                // on to the superclass.
                try {
                    putExtra(Intent.EXTRA_TEXT, textToShare)
                    context.startActivity(
                            Intent.createChooser(this, "Share via")
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }



        } else if (preference.title == getString(R.string.pref_feedback)) {
            val context = requireContext()
            val developersEmail= getString(R.string.developer_email)
            // The mailto URI built from the developer address sends this Intent to email apps.
            with(Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", developersEmail, null))) {

                // The subject holds the app name and a fixed version string that matches the one
                // written in the body.
                putExtra(Intent.EXTRA_SUBJECT, "${context.getString(R.string.app_name)} - 1.2.0")
                // The body starts with a device report: OS version with the build increment in
                // parentheses, API level, device, model with product, then the app version, a
                // dashed divider and a blank line.
                val infoText = StringBuilder("Device Info:\n")
                infoText.append(" OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")\n")
                infoText.append(" OS API Level: ").append(Build.VERSION.SDK_INT).append("\n")
                infoText.append(" Device: ").append(Build.DEVICE).append("\n")
                infoText.append(" Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT)
                        .append(")\n")
                infoText.append(" App version: ")
                        .append("1.2.0")
                        .append("\n").append("------------------------------------------------------------")
                        .append("\n\n")


                putExtra(Intent.EXTRA_TEXT, infoText.toString())

                context.startActivity(
                    Intent.createChooser(
                            this,
                            "Send email"
                    )
                )
            }
        } else if (preference.key == getString(R.string.sp_buy_premium)) {
            launchPurchase("premium")
        } else if (preference.key == getString(R.string.sp_donate_support)) {
            launchPurchase("support")
        } else if (preference.key == getString(R.string.sp_dark_theme)) {
            // isChecked already shows the state after the tap, because a checkbox preference
            // toggles itself before this callback runs.
            val darkThemeSp = preference as CheckBoxPreference
            // The theme is applied only when adsEnabled is true, the same flag that selects
            // settings_paid.
            if (App.getInstance().adsEnabled) {
                // The field is null until onAttach, so the !! throws if the fragment is not
                // attached.
                val context = this@SettingsFragment.context!!
                val darkTheme = darkThemeSp.isChecked
                if (darkTheme) {
                    if (App.getInstance().adsEnabled) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    }
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                // The choice is saved under the preference's own key.
                AppPreferences.getInstance(context).prefs.edit()
                        .putBoolean(context.getString(R.string.sp_dark_theme), darkTheme)
                        .apply()
                // Recreating the activity applies the new night mode to the current screen.
                this@SettingsFragment.activity?.recreate()
            } else {
                // Unticking does nothing here; ticking shows an upgrade prompt whose OK button
                // starts the premium purchase.
                if (darkThemeSp.isChecked) {
                    MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                            .setMessage("This feature requires premium version upgrade. Do you want to upgrade to the premium version?")
                            .setPositiveButton(android.R.string.ok) { di, _ ->
                                di.dismiss()
                                launchPurchase("premium")
                            }
                            .setNegativeButton(android.R.string.cancel, DismissListener)
                            .show()
                }
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * One shared listener for cancel buttons that only dismisses the dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The host activity must be a BaseActivity, and the cast fails if this is called before
     * onAttach has stored the context.
     */
    fun launchPurchase(itemSku: String) {
        val activity = this.context as BaseActivity
        PurchaseManager.getInstance().launchPurchase(activity, itemSku)
    }

    /**
     * Clears the start padding of each ViewGroup in the tree, handling children before parents and
     * keeping the top, end and bottom padding. The padding is set inside the child loop, so a
     * group with no children keeps its padding, and a group with three children gets the same
     * setting three times.
     */
    fun setPaddingRecursively(view: View) {
        if (view !is ViewGroup) {
            return
        }
        for (index in 0 until view.childCount) {
            val child = view.getChildAt(index)
            setPaddingRecursively(child)
            view.setPaddingRelative(0, view.paddingTop, view.paddingEnd, view.paddingBottom)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
