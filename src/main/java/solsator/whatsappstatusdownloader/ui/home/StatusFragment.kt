/*
 * Shows status media files in a two-column grid, loaded through a StatusViewModel and filtered by
 * a toggle group into all, images or videos. onViewCreated sets up the toolbar, help sheet, filter
 * toggle, grid, adapter click handlers and two LiveData observers before it requests the first
 * load, so results that arrive later find the adapter and observers ready. The statuses stream
 * fills the grid or the empty view. The result stream reports saves, and both streams share one
 * snackbar field. Tapping a card opens a preview, and the card's buttons save, share or repost its
 * file.
 */
package solsator.whatsappstatusdownloader.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import solsator.whatsappstatusdownloader.ui.preview.PreviewActivity
import solsator.whatsappstatussaverdownloader.R

import app.main.AdBroadcastFragment
import app.storage.AppPreferences
import app.storage.GridSpacingDecoration
import app.cache.SaveStatusTask
import app.cache.StatusViewModel

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.snackbar.Snackbar

import app.core.data.MediaFilter
import app.core.data.ResultWrapper
import app.core.data.StatusItem

import java.io.File
import java.util.concurrent.Executors

class StatusFragment : AdBroadcastFragment() {

    /**
     * Holds the last loading snackbar, either "Loading data..." or "Saving to phone...". The save
     * observer rewrites whichever one is stored here, so a status load that starts during a save
     * takes over that slot.
     */
    private var snackbar: Snackbar? = null
    /**
     * Assigned in onViewCreated; as with any lateinit property, reading it before then throws.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var statusViewModel: StatusViewModel
    /**
     * Remembers the current filter so the refresh button reloads the same tab.
     */
    private var filter = MediaFilter.ALL
    private lateinit var quickAdapter: QuickAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the host call onCreateOptionsMenu for this fragment, which inflates the menu
        // holding the help item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives, even when its view is recreated.
        statusViewModel = ViewModelProvider(this).get(StatusViewModel::class.java)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.main, menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the help item is handled, and the call still falls through to super for the return
        // value.
        if (item.itemId == R.id.help) {
            bottomSheetDialog.show()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).apply {
            // The toolbar from this layout becomes the activity's action bar, where the options
            // menu appears; the cast requires an AppCompatActivity host.
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }

        bottomSheetDialog = BottomSheetDialog(requireContext()).apply {
            setContentView(R.layout.bottom_sheet_help)
        }

        // Starts at btnAll to match the MediaFilter.ALL load at the end of this method, so picking
        // All first does not reload.
        var lastCheckedId = R.id.btnAll
        requireView().findViewById<MaterialButtonToggleGroup>(R.id.toggleButton)
            .addOnButtonCheckedListener { group, checkedId, _ ->
                if (group.checkedButtonId == View.NO_ID) {
                    group.check(checkedId)
                    return@addOnButtonCheckedListener
                }
                // Events where the checked button has not changed since the last load return
                // early, so each real switch triggers one load.
                if (lastCheckedId == group.checkedButtonId) {
                    return@addOnButtonCheckedListener
                }
                lastCheckedId = group.checkedButtonId
                when (group.checkedButtonId) {
                    R.id.btnImages -> {
                        filter = MediaFilter.IMAGES
                        statusViewModel.loadStatuses(filter)
                    }
                    R.id.btnVideos -> {
                        filter = MediaFilter.VIDEOS
                        statusViewModel.loadStatuses(filter)
                    }
                    R.id.btnAll -> {
                        filter = MediaFilter.ALL
                        statusViewModel.loadStatuses(filter)
                    }
                }
            }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
            setHasFixedSize(true)
            // Two columns, with spacing of 1dp converted to pixels; for example, on a display with
            // density 3.0 this gives 3 pixels.
            GridLayoutManager(requireContext(), 2).also {
                layoutManager = it
                addItemDecoration(
                    GridSpacingDecoration(
                        it.spanCount, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1f,
                            requireContext().resources.displayMetrics
                        ).toInt(), false
                    )
                )
            }
        }

        // Starts with an empty list; setNewData in the statuses observer replaces it.
        quickAdapter = QuickAdapter(listOf()).apply {
            openLoadAnimation()
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, v, position ->
                if (position == RecyclerView.NO_POSITION) return@OnItemClickListener
                val statusItem = data[position]
                PreviewActivity.start(v.context, statusItem.file, statusItem.isVideo)
            }
            onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, v, position ->
                if (position == RecyclerView.NO_POSITION) return@OnItemChildClickListener
                val statusItem = data[position]
                when (v.id) {
                    R.id.btnSave -> {
                        // Result is set to Loading on the main thread before the task is queued,
                        // so "Saving to phone..." appears first. The cast requires the view model
                        // to expose a MutableLiveData instance.
                        val ctx = requireContext()
                        (statusViewModel.result as MutableLiveData<ResultWrapper<Boolean>>).value =
                            ResultWrapper.Loading
                        // Each save gets its own single-thread executor, so the save runs off the
                        // main thread; shut down after it, so its thread ends with the save.
                        val executor = Executors.newSingleThreadExecutor()
                        // The task receives the view model, a one-element array holding the tapped
                        // item, the folder path from the SP_APP_FOLDER preference, and the
                        // context.
                        executor.execute(
                                SaveStatusTask(
                                    statusViewModel, arrayOf(statusItem), File(
                                        AppPreferences.getInstance(ctx).prefs
                                            .getString("SP_APP_FOLDER", "").orEmpty()
                                    ), ctx
                                )
                            )
                        executor.shutdown()
                    }
                    R.id.btnShare -> {
                        v.context.run {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.type =
                                if (statusItem.isVideo) "video/*" else "image/*"
                            // The file is shared as a content URI under the
                            // "<packageName>.provider" authority; FileProvider throws
                            // IllegalArgumentException for a file outside its configured paths.
                            shareIntent.putExtra(
                                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                    this, "$packageName.provider", statusItem.file
                                )
                            )
                            // Grants the receiving app read access to the content URI; without it
                            // the target could not open the stream.
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            // The chooser lets the user pick any app that accepts the send intent.
                            startActivity(Intent.createChooser(shareIntent, "Share via..."))
                        }
                    }
                    R.id.btnRepost -> {
                        v.context.run {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.type = if (statusItem.isVideo) "video/*" else "image/*"
                            shareIntent.putExtra(
                                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                    this, "$packageName.provider", statusItem.file
                                )
                            )
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            // Limits the intent to the WhatsApp package. resolveActivity returns
                            // null when no matching activity exists, so the toast replaces a
                            // startActivity call that would throw ActivityNotFoundException.
                            shareIntent.setPackage("com.whatsapp")
                            if (packageManager.resolveActivity(shareIntent, 0) != null) {
                                startActivity(shareIntent)
                            } else {
                                Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = quickAdapter



        // Bound to the view lifecycle, so the observer is removed with the view and is not added
        // twice when the view is recreated.
        statusViewModel.statuses.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ResultWrapper.Loading -> {
                    // Each Loading creates a new indefinite snackbar and stores it, so Success or
                    // Error can dismiss it.
                    snackbar = Snackbar.make(
                        view, "Loading data...", Snackbar.LENGTH_INDEFINITE
                    ).apply {
                        show()
                    }
                }
                is ResultWrapper.Success -> {
                    snackbar?.dismiss()
                    quickAdapter.setNewData(it.data)
                    // An empty result, such as zero status files, shows emptyView and hides the
                    // grid; otherwise the grid is shown again.
                    if (it.data.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.emptyView).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.emptyView).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                            View.VISIBLE
                    }
                }
                is ResultWrapper.Error -> {
                    snackbar?.dismiss()
                    // The error snackbar is not stored, so it stays until the user dismisses it.
                    Snackbar.make(
                        view, getString(R.string.error_failed), Snackbar.LENGTH_INDEFINITE
                    ).apply {
                        show()
                    }
                }
            }
        })

        // Reuses the stored "Saving to phone..." snackbar instead of creating a new one; if the
        // field is null, no outcome is shown.
        statusViewModel.result.observe(viewLifecycleOwner, {
            when (it) {
                is ResultWrapper.Loading -> {
                    snackbar = Snackbar.make(
                        view, "Saving to phone...", Snackbar.LENGTH_INDEFINITE
                    ).apply {
                        show()
                    }
                }
                is ResultWrapper.Success -> {
                    snackbar?.apply {
                        // The text is changed in place and the duration shortened, so the same bar
                        // turns into a brief message that then dismisses itself.
                        setText("Saved successfully!")
                        duration = Snackbar.LENGTH_SHORT
                        show()
                    }
                }
                is ResultWrapper.Error -> {
                    snackbar?.apply {
                        setText("Operation failed!")
                        duration = Snackbar.LENGTH_SHORT
                        show()
                    }
                }
            }
        })

        requireView().findViewById<MaterialButton>(R.id.btnRefresh).setOnClickListener {
            // Reloads with the current filter, not always ALL.
            statusViewModel.loadStatuses(filter)
        }

        // The first load uses ALL, matching the toggle's starting state held in lastCheckedId.
        statusViewModel.loadStatuses(MediaFilter.ALL)
    }

    override fun onViewCleanup() {

    }

    /**
     * Binds each StatusItem to an item_gallery card.
     */
    internal class QuickAdapter(data: List<StatusItem>) :
        BaseQuickAdapter<StatusItem, BaseViewHolder>(
            R.layout.item_gallery, data
        ) {
        override fun convert(viewHolder: BaseViewHolder, item: StatusItem) {
            // Hides the delete button and shows the play icon only for videos. Registering the
            // three button ids routes their taps to onItemChildClickListener, which tells them
            // apart by v.id.
            viewHolder.setVisible(R.id.btnDelete, false).setVisible(R.id.ic_play, item.isVideo)
                .addOnClickListener(R.id.btnSave, R.id.btnShare, R.id.btnRepost)
            // Glide loads the status file straight into the card's image view.
            Glide.with(mContext).load(item.file).into(viewHolder.getView<ImageView>(R.id.ivStatus))
        }

    }
}
