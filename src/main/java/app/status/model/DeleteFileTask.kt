/*
 * Deletes one file on whichever thread runs this task and posts the outcome as a Success on the
 * view model's boolean result LiveData.
 */
package app.status.model

import androidx.lifecycle.MutableLiveData
import app.core.data.ResultWrapper
import app.core.data.StatusItem
import java.io.File

class DeleteFileTask(private val viewModel: StatusViewModel, private val file: File) :
        Runnable {
    override fun run() {
        try {
            // A file that does not exist gives false and does not throw.
            val isDeleted = if (file.exists()) file.delete() else false

            (viewModel.boolResultLiveData).postValue(ResultWrapper.Success(isDeleted))
        } catch (e: Exception) {
            (viewModel.statusesLiveData as MutableLiveData<ResultWrapper<List<StatusItem>>>).postValue(ResultWrapper.Error(e))
        }
    }
}
