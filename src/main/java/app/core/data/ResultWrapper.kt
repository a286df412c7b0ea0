/*
 * Sealed with a covariant T, so Loading and Error, typed with Nothing, can stand for any
 * ResultWrapper<T>, and a when over the three cases is exhaustive.
 */
package app.core.data

/** The state of a background job, posted through LiveData: Loading, then Success or Error. */
sealed class ResultWrapper<out T> {
    data class Success<out T>(@JvmField val data: T) : ResultWrapper<T>()
    data class Error(@JvmField val exception: Exception) : ResultWrapper<Nothing>()
    object Loading : ResultWrapper<Nothing>()
}
