/*
 * Shows one image file, taken from the fragment arguments under ARG_FILE, in a zoomable PhotoView
 * filled through Glide.
 */
package app.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.main.AdBroadcastFragment
import solsator.whatsappstatussaverdownloader.R
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

class ImagePreviewFragment : AdBroadcastFragment() {

    private var file: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast expects a File under ARG_FILE; with no arguments, file stays null and load
            // is called with null.
            file = it.getSerializable(ARG_FILE) as File
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request is built only here, after the layout is inflated, because its target view
        // exists only from this point.
        val imagePreview = Glide.with(requireContext()).load(file)

        val photoView = requireView().findViewById<PhotoView>(R.id.photoView)
        imagePreview.into(photoView)
    }
}

/**
 * Private to this file, so VideoPreviewFragment declares its own constant with the same name.
 */
private const val ARG_FILE = "ARG_FILE"
