/*
 * Copies each given status file into the target directory under its own name and passes each copy
 * to FileUtils.scanFile, then posts one Success or Error to the view model's result LiveData.
 */
package app.cache

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.storage.FileUtils
import app.core.data.ResultWrapper
import app.core.data.StatusItem
import java.io.File

class SaveStatusTask(
        private val viewModel: StatusViewModel,
        private val items: Array<StatusItem>,
        private val targetDir: File,
        private val context: Context) : Runnable {

    override fun run() {
        try {
            // Any exception stops the loop, so copies already made remain while only an Error is
            // posted.
            items.forEach {
                val targetFile = File(targetDir, it.file.name)
                FileUtils.copyFile(it.file, targetFile)
                FileUtils.scanFile(context, targetFile)
            }
            (viewModel.result as MutableLiveData<ResultWrapper<Boolean>>).postValue(ResultWrapper.Success(true))
        } catch (e: Exception) {
            (viewModel.result as MutableLiveData<ResultWrapper<Boolean>>).postValue(ResultWrapper.Error(e))
        }
    }
}
