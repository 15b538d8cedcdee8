/*
 * Shows an ImageDescription through the inherited logo image controller. It sets the target width
 * and height first, then calls the inherited update with the description's URL and rotation flag.
 */
package ru.belsania.plus.utils.images;

import android.view.View;
import android.widget.ImageView;

public class ImageController extends LogoImageController {

    public ImageController(View parent, int id) {
        super(parent, id);
    }

    public ImageController(View parent, ImageView image) {
        super(parent, image);
    }

    public void update(ImageDescription image) {
        setSize(image.width(), image.height());
        update(image.url(), 0, image.isRotated(), false);
    }
}
