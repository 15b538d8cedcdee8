/*
 * Drives image loads for one ImageView through ImageUtils.updateImage, holding the size,
 * placeholder and fail drawable to use and the Cancellable of the load in progress. Every update
 * and clear cancels that load first. The size comes from setSize, resize or setSizeFromResources,
 * or is read from the view's layout params while either dimension is still zero.
 */
package ru.belsania.plus.utils.images;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.belsania.plus.utils.Cancellable;

public class LogoImageController {

	public LogoImageController(View parent, int id) {
		_image = (ImageView) parent.findViewById(id);
	}

	public LogoImageController(View parent, ImageView view) {
		_image = view;
	}

	public void clear() {
		reset();
		if (_defaultImageId != ImageUtils.NO_IMAGE)
			_image.setImageResource(_defaultImageId);
		else
			_image.setImageDrawable(null);

	}

	public int height() {
		determineSize();
		return _height;
	}

	public int width() {
		determineSize();
		return _width;
	}

	/**
	 * Applies the size to the view's existing layout params, which must not be null.
	 */
	public void resize(int width, int height) {
		setSize(width, height);
		ViewGroup.LayoutParams params = _image.getLayoutParams();
		params.height = height;
		params.width = width;
		_image.setLayoutParams(params);		
	}

	public void setSize(int width, int height) {
		_width = width;
		_height = height;
	}

	public void setSizeFromResources(int widthResourceId, int heightResourceId) {
		Resources res = _image.getContext().getResources();
		setSize(res.getDimensionPixelSize(widthResourceId), res.getDimensionPixelSize(heightResourceId));
	}

	public void setDefaultImage(int defaultImageId) {
		_defaultImageId = defaultImageId;
	}

	public void setFailImage(int failImageId) {
		_failImage = _image.getContext().getResources().getDrawable(failImageId);
	}

	/**
	 * The old Cancellable is kept, so a later reset cancels it again.
	 */
	public void reset() {
		if (_updatingImage != null)
			_updatingImage.cancel();
	}

	public void update(String path, int angle, boolean isRotated, boolean isLighted) {
		reset();
		// A null path only cancels. A size of zero or less, such as -1 from MATCH_PARENT, makes
		// updateImage return null and nothing loads.
		if (path != null) {
			determineSize();
			_updatingImage = ImageUtils.updateImage(path, _width, _height, _image, _defaultImageId, _failImage, angle, isRotated, isLighted);
		}
	}

	protected ImageView imageView() {
		return _image;
	}

	// Falls back to the layout size when no explicit size was set
	private void determineSize() {
		// Once both values are non-zero they are never re-read, so a stored -1 stays.
		if (_width == SIZE_NOT_INSTALLED || _height == SIZE_NOT_INSTALLED) {
			ViewGroup.LayoutParams params = _image.getLayoutParams();
			_width = params.width;
			_height = params.height;
		}
	}

	private static int SIZE_NOT_INSTALLED = 0;
	private ImageView _image;
	private int _defaultImageId = ImageUtils.NO_IMAGE;
	private Drawable _failImage;
	private int _width = SIZE_NOT_INSTALLED;
	private int _height = SIZE_NOT_INSTALLED;

	private Cancellable _updatingImage;
}
