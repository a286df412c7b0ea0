/*
 * Opens PreviewActivity for the tapped grid item, passing its file and whether it is a video. It
 * reads the item by position from the QuickAdapter it is given, and ignores taps that have no
 * valid position.
 */
package solsator.whatsappstatusdownloader.ui.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import solsator.whatsappstatusdownloader.ui.preview.PreviewActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.core.data.StatusItem;

/**
 * Opens the preview of the clicked status item.
 */
public final class ItemClickListener
        implements BaseQuickAdapter.OnItemClickListener {

    /**
     * The item is read from this adapter's data; the adapter passed into onItemClick is not used.
     */
    public final DownloadFragment.QuickAdapter adapter;

    public ItemClickListener(DownloadFragment.QuickAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            // No valid position for this item
            return;
        }
        final StatusItem statusItem = adapter.getData().get(position);
        PreviewActivity.start(view.getContext(), statusItem.file, statusItem.isVideo);
    }
}
