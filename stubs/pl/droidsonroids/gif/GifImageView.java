// Stand-in for android-gif-drawable pl.droidsonroids.gif.GifImageView: the real library needs its native
// decoder, which cannot load here. An ImageView for the stand-in GifDrawable; it draws in software,
// which android.graphics.Movie needs on older hardware-accelerated canvases.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
