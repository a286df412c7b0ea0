/*
 * A plain enum of three constants with no fields or methods of its own.
 */
package app.core.data

/** Which status files a list shows. */
enum class MediaFilter {
    ALL, IMAGES, VIDEOS
}
