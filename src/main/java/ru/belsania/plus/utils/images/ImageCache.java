/*
 * Keeps decoded bitmaps in memory and evicts the least recently requested ones when a byte budget
 * would be exceeded. Each bitmap's size is estimated as width × height × 2 bytes, matching
 * RGB_565. The constructor sets two limits: a single bitmap may take at most maxWidth × maxHeight
 * × 2 bytes, and the whole cache 25 times that. A list records request order: storing appends a
 * key, a successful lookup moves its key to the end, and eviction removes keys from the front.
 */
package ru.belsania.plus.utils.images;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageCache {
    /**
     * Equality covers all four fields, so the same URL at another size or rotation is a separate
     * entry. hashCode hashes the concatenated text of those fields, which equal keys always share.
     */
    public static class ImageKey {
        public ImageKey(String url, int width, int height, boolean isRotated) {
            _url = url;
            _width = width;
            _height = height;
            _isRotated = isRotated;
        }

        public ImageKey(String url, boolean isRotated) {
            _url = url;
            _width = ImageDescription.NOT_NEED_SCALE;
            _height = ImageDescription.NOT_NEED_SCALE;
            _isRotated = isRotated;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof  ImageKey) {
                ImageKey other = (ImageKey) o;

                if (other._url.equals(_url) && other._width == _width && other._height == _height) {
                    if (other._isRotated == _isRotated) {
                        result = true;
                    }
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            return (_url + _width + _height + _isRotated).hashCode();
        }

        private String _url;
        private int _width;
        private int _height;
        private boolean _isRotated;
    }

    static final boolean doLogDebug = false;

    /**
     * Example: 480 × 800 gives 480 × 800 × 2 = 768,000 bytes per bitmap, and 768,000 × 25 =
     * 19,200,000 bytes for the whole cache.
     */
    public ImageCache(int maxBitmapWidth, int maxBitmapHeight) {
        _maxBitmapSize = maxBitmapWidth * maxBitmapHeight * BITMAP_SIZE_BYTES;
        _maxStorageSize = _maxBitmapSize * MAX_MAX_BITMAPS;
    }

    public void storeBitmap(ImageKey key, Bitmap bitmap) {
        memoryStore(key, bitmap);
    }

    /**
     * Ищет bitmap в памяти.
     * @param key ключ ImageKey
     * @return bitmap или null, если в кэше нет
     */
    public Bitmap restoreBitmap(ImageKey key) {
        return restoreMemory(key);
    }

    /**
     * Записывает в кэш в памяти, вытесняя самые давно запрошенные картинки.
     * @param key ключ записываемой картинки.
     * @param bitmap Растровая картинка.
     */
    private void memoryStore(ImageKey key, Bitmap bitmap) {
        if (key == null || bitmap == null)
            return;
        // The lookup also refreshes the key's recency. If a bitmap is already stored under this
        // key, the new one is not stored.
        Bitmap oldBitmap = restoreMemory(key);
        if(oldBitmap == null) {
            long bitmapSize = bitmap.getWidth() * bitmap.getHeight() * BITMAP_SIZE_BYTES;
            // Bitmaps over the per-bitmap limit are not cached at all, so one large image cannot
            // empty the cache.
            if(bitmapSize <= _maxBitmapSize) {
                if (doLogDebug)
                    Log.d("ImageCache", "Memory store name = " + key._url + " size = " + bitmapSize);

                // Evicts from the front until the new bitmap fits or the list is empty. For
                // example, with 18,800,000 bytes used, a budget of 19,200,000 and a new
                // 768,000-byte bitmap, the total would be 19,568,000. Evicting one 768,000-byte
                // entry brings it to 18,032,000, and adding the new bitmap gives 18,800,000.
                while(_overallSize + bitmapSize > _maxStorageSize && _imageCacheRequestedOrder.size() > 0) {
                    ImageKey keyToRemove = _imageCacheRequestedOrder.remove(0);

                    if (doLogDebug)
                        Log.d("ImageCache", "Try removing image name = " + keyToRemove._url);

                    _overallSize -= memoryRemove(keyToRemove);
                }

                _overallSize += bitmapSize;
                _cache.put(key, bitmap);
                _imageCacheRequestedOrder.add(key);
            }
        }
    }

    /**
     * Returns the estimated size of the removed bitmap, or 0 if nothing was stored under the key,
     * so that the caller can subtract it from the running total.
     */
    private long memoryRemove(ImageKey key) {
        Bitmap bitmapToRemove = _cache.get(key);

        _cache.remove(key);

        long size = 0;
        if (bitmapToRemove != null) {
            size = bitmapToRemove.getWidth() * bitmapToRemove.getHeight() * BITMAP_SIZE_BYTES;
            if (doLogDebug)
                Log.d("ImageCache", "Memory remove name = " + key._url + " size = " + size);

        }
        return size;
    }

    /**
     * Восстанавливает bitmap из памяти.
     * @param key ключ восстанавливаемой картинки.
     * @return Bitmap или null, если в кэше нет.
     */
    private Bitmap restoreMemory(ImageKey key) {
        Bitmap outBitmap = _cache.get(key);
        if (outBitmap == null)
            outBitmap = null;
        else {
            // Moving a hit to the tail marks it as most recently requested.
            // LinkedList.remove(Object) finds the key through ImageKey.equals.
            _imageCacheRequestedOrder.remove(key);
            _imageCacheRequestedOrder.add(key);
        }
        return outBitmap;
    }

    /**
     * Running estimate of the bytes held by all cached bitmaps, kept in step by memoryStore and
     * memoryRemove.
     */
    long _overallSize = 0;
    long _maxBitmapSize = 0;
    long _maxStorageSize = 0;
    List<ImageKey> _imageCacheRequestedOrder = new LinkedList<ImageKey>();
    Map<ImageKey, Bitmap> _cache = new HashMap<ImageKey, Bitmap>();

    static final int MAX_MAX_BITMAPS = 25;
    //В текущей реализации используется RGB_565, для битмапа размером BxH надо BxHx2 байт памяти.
    static final int BITMAP_SIZE_BYTES = 2;
}
