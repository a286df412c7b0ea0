/*
 * Plays one video file, taken from the arguments under ARG_FILE, in a VideoView and starts
 * playback as soon as the view is created. A stored preference, true by default, chooses between a
 * MediaController whose back-key release finishes the host activity and a plain tap listener that
 * toggles play and pause.
 */
package app.preview

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView
import app.main.AdBroadcastFragment
import app.storage.AppPreferences
import solsator.whatsappstatussaverdownloader.R
import java.io.File

class VideoPreviewFragment : AdBroadcastFragment() {

    private var file: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            file = it.getSerializable(ARG_FILE) as File
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val videoPreview = requireView().findViewById<VideoView>(R.id.videoView)
        // The raw file path is parsed as the Uri, with no scheme added.
        videoPreview.setVideoURI(Uri.parse(file?.path))

        // Puts the video surface above the window, so it draws over the other views in this
        // layout.
        requireView().findViewById<VideoView>(R.id.videoView).setZOrderOnTop(true)

        if (AppPreferences.getInstance(requireContext()).prefs.getBoolean(requireContext().getString(R.string.sp_show_video_controls), true)) {
            val mediaController = object : MediaController(context) {
                // While shown, the controller receives key events first, so a back release here
                // finishes the whole activity rather than only hiding the controls.
                override fun dispatchKeyEvent(event: KeyEvent?): Boolean{
                    // Back released: close the preview
                    if (event != null && (event.keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)) {
                        this.hide()
                        (this@VideoPreviewFragment.context as Activity).finish()
                        return true
                    }

                    return super.dispatchKeyEvent(event)
                }
            }
            // Anchoring to the container positions the controls relative to it rather than to the
            // video itself.
            mediaController.setAnchorView(requireView().findViewById<RelativeLayout>(R.id.videoContainer))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android P on, a back release the controller left unhandled also finishes
                // the activity; the listener returns true for every key, so all unhandled keys
                // count as consumed.
                mediaController.addOnUnhandledKeyEventListener { _, event ->
                    if ((event.keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)) {
                        mediaController.hide()
                        (context as Activity).finish()
                    }
                    true
                }
            }
            requireView().findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        } else {
            // Without controls, each tap on the video starts it when stopped and pauses it when
            // playing.
            requireView().findViewById<VideoView>(R.id.videoView).setOnClickListener {
                if (!requireView().findViewById<VideoView>(R.id.videoView).isPlaying)
                    requireView().findViewById<VideoView>(R.id.videoView).start()
                else
                    requireView().findViewById<VideoView>(R.id.videoView).pause()
            }
        }

        // Runs in both branches, so playback begins without waiting for user input.
        requireView().findViewById<VideoView>(R.id.videoView).start()

    }
}

private const val ARG_FILE = "ARG_FILE"
