/*
 * Puts images into ImageViews, serving them from a shared memory cache when the key (url, size,
 * rotation flag) is present and otherwise attaching a receiver to a download requester for that
 * key. Requesters are kept in a static map, so a second request for the same key joins the running
 * one instead of starting another. The Runnable given to each new requester takes its key out of
 * the map again. Receivers rotate the bitmap, stretch article images to screen width and may tint
 * the view, and the memory cache and thread pool are each built on first use.
 */
package ru.belsania.plus.utils.images;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.CancellableDummy;
import ru.belsania.plus.utils.PlatformInfo;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.concurrency.BackgroundThreadFactory;

public class ImageUtils {

	public static final int NO_IMAGE = -1;

	/**
	 * Built on first call, with both constructor arguments set to the smallest screen dimension.
	 */
	static ImageCache getMemoryCache() {
		if (_memoryCache == null) {
			int maxSize = PlatformInfo.minimalScreenDimension();
			_memoryCache = new ImageCache(maxSize, maxSize);
		}
		return _memoryCache;
	}

	/**
	 * A fixed pool of THREAD_POOL_SIZE threads from the background thread factory, created on
	 * first call and reused afterwards.
	 */
	public static ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(
					THREAD_POOL_SIZE, BackgroundThreadFactory.instance("Image utils thread"));
		}
		return executor;
	}

	/**
	 * Shorthand with no placeholder, no fail image, no rotation and no tint.
	 */
	public static Cancellable updateImage(String url, int maxWidth, int maxHeight, ImageView imageView, boolean isRotated) {
		return updateImage(url, maxWidth, maxHeight, imageView, NO_IMAGE, null, 0, isRotated, false);
	}

	/**
	 * Receiver attached to a requester; it carries the view and display options of one request.
	 */
	private static BitmapReceiver getImageViewBitmapSetter(final ImageView imageView, final Drawable defaultFailImage, final int angle, final boolean isLighted){
		return new BitmapReceiver() {
			@Override
			public void onBitmap(Bitmap bitmap) {
				if(angle != 0)
					bitmap = rotateBitmap(bitmap,angle);

				Log.i("ImageDownloader","width = "+bitmap.getWidth()+" height = "+bitmap.getHeight());
				imageView.setImageBitmap(bitmap);

				// Article images are stretched to the screen width, keeping the aspect ratio
				if(imageView.getTag() != null && imageView.getTag().equals("articleImage")){
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Scales height by the same factor as width: a 1080 px screen less a 30 px
					// margin gives 1050, so a 525x300 bitmap becomes 1050x600.
					height = (int)(((Resources.instance().width() - Resources.instance().dpToPx(10)) / width) * height);
					width = (int)(Resources.instance().width() - Resources.instance().dpToPx(10));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					imageView.setLayoutParams(params);
				}

				if(isLighted)
					imageView.setColorFilter(new LightingColorFilter(0xFF00FFFF, 0xFF0000));

			}

			@Override
			public void onFail() {
				// Without a fail drawable the view keeps the placeholder or blank set before the
				// download.
				if (defaultFailImage != null) {
					imageView.setImageDrawable(defaultFailImage);
				}
			}
		};
	}

	public static Cancellable updateImage(String url, final int width, final int height, ImageView iconView,
										  int defaultImageId, Drawable defaultFailImage, final int angle,
										  boolean isRotated, final boolean isLighted){
		// Returns null rather than a Cancellable when either size is zero or negative, so callers
		// must check before cancelling.
		if (width <= 0 || height <= 0) {
			return null;
		}

		final ImageCache.ImageKey requestKey = 
			new ImageCache.ImageKey(url, width, height, isRotated);
		// A memory hit shows the bitmap at once and returns a no-op Cancellable.
		if (setFromMemory(requestKey, iconView, angle)) {
			return CancellableDummy.instance();
		}

		final BitmapReceiver receiver = getImageViewBitmapSetter(iconView, defaultFailImage, angle,isLighted);

		// Join an already running download of the same image
		ImageMultiRequester requester = _pendingRequests.get(requestKey);
		if (requester != null) {
			// Cancelling the returned ImageRequest does not touch the map entry, which stays with
			// the first requester.
			resetImageView(iconView, defaultImageId);
			return new ImageRequest(requester, receiver);
		}
		
		final ImageMultiRequester newRequester = new ImageMultiRequester(url, width, height, new Runnable() {
			@Override public void run() {
				_pendingRequests.remove(requestKey);
			}
		}, isRotated);
		newRequester.add(receiver);
		resetImageView(iconView, defaultImageId);
		_pendingRequests.put(requestKey, newRequester);
		return new Cancellable() {
			@Override public void cancel() {
				// The map entry is dropped only when tryStop returns true; otherwise it stays so
				// further requests can still join.
				boolean stopped = newRequester.tryStop(receiver);
				if (stopped) {
					_pendingRequests.remove(requestKey);
				}
			}
		};
	}
	
	/**
	 * Rotates a copy when angle is non-zero and stretches it with FIT_XY; unlike the download
	 * receiver, this path applies no tint and no article-width layout.
	 */
	private static boolean setFromMemory(
			ImageCache.ImageKey key, ImageView icon, int angle) {
		Bitmap fromMemory = getMemoryCache().restoreBitmap(key);
		boolean hasBitmap = fromMemory != null;
		if (hasBitmap) {	
			Bitmap bitmap = (angle != 0) ? rotateBitmap(fromMemory, angle) : fromMemory;
			icon.setImageBitmap(bitmap);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			System.gc();
		}
		return hasBitmap;
	}

	public static Bitmap getImageFromCache(ImageCache.ImageKey key){
		return getMemoryCache().restoreBitmap(key);
	}
	
	/**
	 * Shows the placeholder resource when given, otherwise clears the bitmap so an old image does
	 * not show while loading.
	 */
	private static void resetImageView(ImageView iconView, int defaultImageId) {
		if (defaultImageId != NO_IMAGE)
			iconView.setImageResource(defaultImageId);
		else
			iconView.setImageBitmap(null);		
	}

	private static Map<ImageCache.ImageKey, ImageMultiRequester> _pendingRequests = new HashMap<ImageCache.ImageKey,ImageMultiRequester>();
	private static ImageCache _memoryCache = null;
	private static ExecutorService executor;
	private static final int THREAD_POOL_SIZE = 3;

	/**
	 * Cancellable for a receiver that joined an existing requester: the constructor attaches it,
	 * and cancel detaches it once and clears both fields so later calls do nothing.
	 */
	public static class ImageRequest implements Cancellable {
		ImageMultiRequester _requester;
		BitmapReceiver _handler;
		
		public ImageRequest(ImageMultiRequester requester,
				BitmapReceiver handler) {
			_requester = requester;
			_handler = handler;
			if (_requester != null)
				_requester.add(_handler);
		}

		@Override
		public void cancel() {
			if (_requester != null) {
				_requester.tryStop(_handler);
				_handler = null;
				_requester = null;
			}
		}
	}

	/**
	 * Returns a new bitmap turned by angle degrees; at 90 a 400x200 bitmap becomes 200x400, and
	 * the source is left unchanged.
	 */
	static Bitmap rotateBitmap(Bitmap bmp, float angle){
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	}

}
