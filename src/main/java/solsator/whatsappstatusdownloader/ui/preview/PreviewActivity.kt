/*
 * Shows one file full screen as an image or a video preview. start puts the File and a video flag
 * into the launching Intent. onCreate makes the window fullscreen without a title bar.
 * createFragment reads the extras back and passes the same File, under the same key, to the
 * matching preview fragment.
 */
package solsator.whatsappstatusdownloader.ui.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import app.main.BaseActivity
import app.preview.ImagePreviewFragment
import app.preview.VideoPreviewFragment
import java.io.File

class PreviewActivity : BaseActivity() {
    override fun getBannerPlacementId(): String = "YOUR_BANNER_PLACEMENT_ID"
    override fun getContentLayoutId(): Int? = null

    companion object {
        @JvmStatic
        fun start(context: Context, file: File, isVideo: Boolean) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("ARG_FILE", file)
            intent.putExtra("ARG_IS_VIDEO", isVideo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content view is added, so both window calls
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun createFragment(): Fragment {
        val extras: Bundle? = intent.extras
        val isVideo = extras?.getBoolean("ARG_IS_VIDEO", false) ?: false
        // If ARG_FILE is missing, this cast of null to the non-null File type throws.
        val file = extras?.getSerializable("ARG_FILE") as File

        // Both fragments receive the file under ARG_FILE, the same key the Intent used.
        return if (isVideo) {
            VideoPreviewFragment().apply {
                val args = Bundle()
                args.putSerializable("ARG_FILE", file)
                arguments = args
            }
        } else {
            ImagePreviewFragment().apply {
                val args = Bundle()
                args.putSerializable("ARG_FILE", file)
                arguments = args
            }
        }
    }
}
