/*
 * Holds two LiveData streams: statuses, filled by loadStatuses, and result, which SaveStatusTask
 * writes by casting it to MutableLiveData. loadStatuses posts Loading at once, then lists files of
 * the requested type from a fixed folder on a one-off worker thread and posts Success or Error.
 */
package app.cache

import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.storage.FileUtils
import app.core.data.MediaFilter
import app.core.data.ResultWrapper
import app.core.data.StatusItem
import java.io.File
import java.util.concurrent.Executors

class StatusViewModel : ViewModel() {

    val statuses: LiveData<ResultWrapper<List<StatusItem>>> by lazy {
        MutableLiveData<ResultWrapper<List<StatusItem>>>()
    }

    val result: LiveData<ResultWrapper<Boolean>> by lazy {
        MutableLiveData<ResultWrapper<Boolean>>()
    }

    /**
     * Built on first use from the external storage root; nothing here checks that the folder
     * exists.
     */
    private val statusDirectory: File by lazy {
        File(Environment.getExternalStorageDirectory().path + "/WhatsApp/Media/.Statuses")
    }

    fun loadStatuses(statusType: MediaFilter) {
        (statuses as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Loading)

        // Files are listed off the main thread; results are posted back to the LiveData
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                // A failure while listing is posted as an Error instead of ending the worker with
                // an uncaught exception.
                val fileList = FileUtils.listStatusFiles(statusDirectory, statusType)
                (statuses as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Success(fileList))
            } catch (e: Exception) {
                (statuses as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Error(e))
            }
        }
        // The worker thread ends once this load is done.
        executor.shutdown()
    }
}
