package solsator.whatsappstatusdownloader.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout measured as a square: its height follows its width.
 */
public final class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec, so the measured height equals the width
        // under the same constraints.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
