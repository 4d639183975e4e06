package images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageHelper {
    /**
     * Puts the drawable on the view.
     */
    public static void setImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
