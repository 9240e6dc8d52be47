// Stand-in for the zoomable PhotoView of a photo-viewer library that no registry serves under this package: a plain ImageView.
package photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one picture, scaled by its scaleType.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
