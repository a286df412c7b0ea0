/*
 * Holds the status-list and boolean-result LiveData for the status screens and loads status files
 * off the main thread. loadStatuses posts Loading right away, then a Success list or an Error from
 * a background worker. DeleteFileTask posts its delete result to boolResultLiveData.
 */
package app.status.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.data.MediaFilter
import app.core.data.ResultWrapper
import app.core.data.StatusItem
import app.storage.AppPreferences
import app.storage.FileUtils
import java.io.File
import java.util.concurrent.Executors

class StatusViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read from preferences once, on first access, so a later change to SP_APP_FOLDER does not
     * reach this instance.
     */
    val folder: File by lazy {
      File(AppPreferences.getInstance(application).prefs.getString("SP_APP_FOLDER", "") ?: "")
    }


    /**
     * Exposed as read-only LiveData, so code that posts to it casts it back to MutableLiveData.
     */
    val statusesLiveData: LiveData<ResultWrapper<List<StatusItem>>> by lazy { MutableLiveData<ResultWrapper<List<StatusItem>>>() }
    val boolResultLiveData by lazy { MutableLiveData<ResultWrapper<Boolean>>() }

    fun loadStatuses(statusType: MediaFilter = MediaFilter.ALL) {
        (statusesLiveData as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Loading)
        // Each call makes its own single-thread executor, so overlapping loads run in parallel and
        // their results may be posted in either order.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                val statuses = FileUtils.listStatusFiles(folder, statusType)
                (statusesLiveData as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Success(statuses))
            } catch (e: Exception) {
                (statusesLiveData as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Error(e))
            }
        }
        // The worker thread ends once this load is done.
        executor.shutdown()
    }
}
