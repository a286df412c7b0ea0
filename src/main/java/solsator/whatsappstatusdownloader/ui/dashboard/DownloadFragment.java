/*
 * Shows saved status files in a two-column grid, with a filter toggle, per-item repost, share and
 * delete buttons, and a tap-to-preview on each item. onCreateView gets the StatusViewModel, then
 * onViewCreated wires the toggle, the RecyclerView and its adapter listeners, and two LiveData
 * observers, and ends by asking for the ALL list. Loading, Success and Error results from
 * getStatusesLiveData drive the progress snackbar, the adapter data and the empty view. A
 * successful delete result reloads the list. Views are found through a per-id cache that
 * onDestroyView clears.
 */
package solsator.whatsappstatusdownloader.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import solsator.whatsappstatussaverdownloader.R;

import app.main.AdBroadcastFragment;
import app.core.data.MediaFilter;
import app.core.data.ResultWrapper;
import app.core.data.StatusItem;
import app.storage.GridSpacingDecoration;
import app.status.model.DeleteFileTask;
import app.status.model.StatusViewModel;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadFragment extends AdBroadcastFragment {

    /**
     * Scoped to this fragment by ViewModelProvider(this) and assigned in onCreateView, so it is
     * set before onViewCreated uses it.
     */
    public StatusViewModel downloadViewModel;
    /**
     * Holds the latest "Loading" snackbar so the next non-Loading result can dismiss it; null
     * until the first Loading result.
     */
    public Snackbar snackbar;
    /**
     * Created lazily by findCachedViewById and cleared in onDestroyView, so views of a destroyed
     * layout are not handed out again.
     */
    public HashMap<Integer, View> findViewCache;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        downloadViewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        return inflater.inflate(R.layout.fragment_downloads, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this clear, a recreated view hierarchy would get cached views from the old,
        // detached layout.
        clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * Set up the listener for toggle group
         */
        final int[] lastCheckedId = {R.id.btnAll};
        ((MaterialButtonToggleGroup) findCachedViewById(R.id.toggleButton))
                .addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The toggle reports an uncheck when the user taps the button that is already checked;
            // rechecking it keeps one filter always selected and skips any reload.
            if (group.getCheckedButtonId() == View.NO_ID) {
                // Prevent uncheck
                group.check(checkedId);
                return;
            }
            // lastCheckedId is a one-element array so the lambda can update it. It starts at btnAll to
            // match the initial ALL load, so reselecting the current filter does not reload.
            if (lastCheckedId[0] == group.getCheckedButtonId()) {
                // We don't have to update anything, it is the same button
                return;
            }
            lastCheckedId[0] = group.getCheckedButtonId();
            // Each button maps to one MediaFilter; an id not listed updates lastCheckedId but
            // loads nothing.
            switch (group.getCheckedButtonId()) {
                case R.id.btnVideos:
                    downloadViewModel.loadStatuses(MediaFilter.VIDEOS);
                    break;
                case R.id.btnImages:
                    downloadViewModel.loadStatuses(MediaFilter.IMAGES);
                    break;
                case R.id.btnAll:
                    downloadViewModel.loadStatuses(MediaFilter.ALL);
                    break;
            }
        });

        ((RecyclerView) findCachedViewById(R.id.recycler_view)).setHasFixedSize(true);
        // The same span count is handed to GridSpacingDecoration below, so the spacing is computed
        // for the two columns actually laid out.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        ((RecyclerView) findCachedViewById(R.id.recycler_view)).setLayoutManager(layoutManager);
        // Converts 2 dp to pixels for the screen density, e.g. density 3.0 gives 6 px; the cast
        // truncates any fraction.
        final int spacingInPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2,
                requireContext().getResources().getDisplayMetrics()
        );
        ((RecyclerView) findCachedViewById(R.id.recycler_view)).addItemDecoration(
                new GridSpacingDecoration(layoutManager.getSpanCount(), spacingInPixels, false));
        // Starts empty; rows arrive later through setNewData in the statuses observer.
        final QuickAdapter quickAdapter = new QuickAdapter(Collections.emptyList());
        quickAdapter.openLoadAnimation();
        // Taps on the row itself open the preview; taps on the buttons registered in convert go to
        // the child listener below.
        quickAdapter.setOnItemClickListener(new ItemClickListener(quickAdapter));
        quickAdapter.setOnItemChildClickListener((adapter, childView, position) -> {
            // Guards the list lookup against a row that is no longer bound to an adapter position.
            if (position == RecyclerView.NO_POSITION) {
                // No valid position for this item
                return;
            }
            // Reads from the adapter's current list, the same list the row was bound from.
            final StatusItem statusItem = quickAdapter.getData().get(position);
            switch (childView.getId()) {
                case R.id.btnRepost: {
                    final Context context = childView.getContext();
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(statusItem.isVideo ? "video/*" : "image/*");
                    // The file is exposed as a content URI through FileProvider under this
                    // authority; getUriForFile throws IllegalArgumentException if the authority or
                    // the file's path is not configured for the provider.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            "com.example.whatsappstatussaverdownloader.provider", statusItem.file));
                    // Lets the receiving app read the content URI; setFlags replaces any flags
                    // already on the intent.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Limits the intent to a single package; resolveActivity checks it first, so a
                    // missing app shows a toast instead of an ActivityNotFoundException from
                    // startActivity.
                    intent.setPackage("com.whatsapp");
                    if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "WhatsApp is not installed",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.btnShare: {
                    final Context context = childView.getContext();
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(statusItem.isVideo ? "video/*" : "image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            "com.example.whatsappstatussaverdownloader.provider", statusItem.file));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser lets the user pick any app that accepts the MIME type, with no
                    // package restriction.
                    context.startActivity(Intent.createChooser(intent, "Share via..."));
                    break;
                }
                case R.id.btnDelete:
                    // Deletion only starts from the positive button, after the user confirms.
                    new MaterialAlertDialogBuilder(requireContext(),
                            R.style.AlertDialogTheme)
                            .setMessage("Are you sure you want to delete this item?")
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                                // Deletion runs off the main thread. Its outcome arrives through
                                // boolResultLiveData, observed below. The executor is shut down
                                // after the task, so its thread ends with the delete.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.execute(
                                        new DeleteFileTask(downloadViewModel, statusItem.file));
                                executor.shutdown();
                            })
                            .setNegativeButton(android.R.string.cancel, DismissClickListener.instance)
                            .show();
                    break;
                default:
                    break;
            }
        });

        // Set up the adapter
        ((RecyclerView) findCachedViewById(R.id.recycler_view)).setAdapter(quickAdapter);

        // Observe delete operations
        downloadViewModel.getBoolResultLiveData().observe(
                getViewLifecycleOwner(),
                result -> {
                    // On success the list is requested again with the ALL filter, so the deleted
                    // file drops out of the grid.
                    if (result instanceof ResultWrapper.Success) {
                        Toast.makeText(getContext(), "Item deleted successfully.",
                                Toast.LENGTH_SHORT).show();
                        // Update the adapter
                        downloadViewModel.loadStatuses(MediaFilter.ALL);
                    } else if (result instanceof ResultWrapper.Error) {
                        // An indefinite snackbar stays on screen until it is dismissed or
                        // replaced.
                        Snackbar.make(view, getString(R.string.error_failed),
                                Snackbar.LENGTH_INDEFINITE).show();
                    }
                });

        // Observe list of statuses and update the adapter
        downloadViewModel.getStatusesLiveData().observe(
                getViewLifecycleOwner(),
                result -> {
                    // Each Loading result makes and shows a new snackbar and stores it in the
                    // field for the later dismiss.
                    if (result instanceof ResultWrapper.Loading) {
                        snackbar = Snackbar.make(view, "Loading data...",
                                Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                    } else {
                        // The null check covers a first result that is not Loading, when no
                        // snackbar exists yet.
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        if (result instanceof ResultWrapper.Success) {
                            final ResultWrapper.Success success = (ResultWrapper.Success) result;
                            // Unchecked cast: the Success payload of this LiveData is taken to be
                            // a List<StatusItem>.
                            quickAdapter.setNewData((List<StatusItem>) success.data);

                            // An empty list hides the grid and shows the empty view; any other
                            // list does the reverse, so the two are never visible together.
                            if (((List<StatusItem>) success.data).isEmpty()) {
                                findCachedViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                                findCachedViewById(R.id.recycler_view).setVisibility(View.GONE);
                            } else {
                                findCachedViewById(R.id.emptyView).setVisibility(View.GONE);
                                findCachedViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
                            }

                        } else if (result instanceof ResultWrapper.Error) {
                            Snackbar.make(view, getString(R.string.error_failed),
                                    Snackbar.LENGTH_INDEFINITE).show();
                        }
                    }
                });

        // Load all items
        downloadViewModel.loadStatuses(MediaFilter.ALL);
    }

    public void clearFindViewByIdCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    /**
     * Finds a view of this fragment's layout, caching the result per id.
     */
    public View findCachedViewById(int id) {
        // Lazy creation lets the cache work even if it was never built or was cleared.
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        if (view == null) {
            View root = getView();
            // getView is null before onCreateView returns and after the view is destroyed;
            // returning without caching lets a later call retry.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // An id missing from the layout stores null, which reads back as a miss, so that id is
            // searched again on every call.
            findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * Binds StatusItem entries to item_gallery rows; child button clicks are routed to the
     * fragment's OnItemChildClickListener.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<StatusItem, BaseViewHolder> {

        public QuickAdapter(List<StatusItem> data) {
            super(R.layout.item_gallery, data);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The save button of the shared item layout is hidden once per created holder, so
            // convert never has to touch it.
            final BaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            View saveButton = viewHolder.itemView.findViewById(R.id.btnSave);
            saveButton.setVisibility(View.GONE);
            return viewHolder;
        }

        @Override
        public void convert(BaseViewHolder viewHolder, StatusItem statusItem) {
            // The play icon shows only for videos; registering the three buttons is what makes
            // their clicks reach the child click listener.
            viewHolder
                    .setVisible(R.id.ic_play, statusItem.isVideo)
                    .addOnClickListener(
                            R.id.btnDelete,
                            R.id.btnShare,
                            R.id.btnRepost
                    );
            // Glide loads the status file straight into the row's image view, using the adapter's
            // mContext.
            Glide.with(mContext)
                    .load(statusItem.file)
                    .into((ImageView) viewHolder.getView(R.id.ivStatus));
        }
    }
}
