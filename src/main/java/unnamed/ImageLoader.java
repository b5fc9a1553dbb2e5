package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads a picture from its address into an image view (Picasso), showing the placeholder while it
 * loads, when it fails and when there is no address.
 */
public class ImageLoader {

    public static void load(String url, ImageView imageView, int placeholderRes) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        Picasso.with(imageView.getContext()).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    /**
     * fit: the picture is scaled to the view's size and cropped to fill it.
     */
    public static void loadImage(String url, ImageView imageView, Drawable placeholder, boolean fit) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        RequestCreator creator = Picasso.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder);
        if (fit) {
            creator.fit().centerCrop();
        }
        creator.into(imageView);
    }
}
