/*
 * Shares one image download among all receivers asking for the same URL, size and rotation. The
 * constructor starts an ImageDownloader at once, with an inner receiver. On success the bitmap is
 * stored in the memory cache under the matching key and passed to each registered receiver; on
 * failure each receiver gets onFail. The termination runnable runs when a result arrives or when
 * the last receiver withdraws, and once tryStop has cancelled the download, add() rejects new
 * receivers.
 */
package ru.belsania.plus.utils.images;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

class ImageMultiRequester {
    public ImageMultiRequester(String url, int width, int height, Runnable terminatedRunnable, boolean isRotated) {
        _imageKey = new ImageCache.ImageKey(url, width, height, isRotated);
        _downloader = new ImageDownloader(url, width, height, _selfHandler);
        _terminationHandler = terminatedRunnable;
    }

    public void add(BitmapReceiver handler) {
        if (_downloader == null)
            throw new IllegalStateException("Can not add another handler, requester is stopped.");

        _receivers.add(handler);
    }

    /**
     * Returns true when no receivers remain. Only the first such call that still has a live
     * download runs termination and cancels it: with two receivers, the second tryStop cancels.
     */
    public boolean tryStop(BitmapReceiver handler) {
        _receivers.remove(handler);

        boolean cancelRequest = false;

        if (_receivers.size() == 0)
            cancelRequest = true;

        boolean isStarted = _downloader != null;
        
        if (cancelRequest && isStarted) {
            notifyTerminated();

            _downloader.cancel();
            _downloader = null;
        }

        return cancelRequest;
    }

    /**
     * Termination is signalled first. Then the bitmap is cached and handed to the receivers in the
     * order they were added.
     */
    private void onBitmap(Bitmap bitmap) {
        notifyTerminated();

        ImageUtils.getMemoryCache().storeBitmap(_imageKey, bitmap);

        for (BitmapReceiver handler : _receivers) {
            handler.onBitmap(bitmap);
        }
    }

    private void onFail() {
        notifyTerminated();
        
        for (BitmapReceiver handler : _receivers) {
            handler.onFail();
        }
    }

    private void notifyTerminated() {
        if (_terminationHandler != null)
            _terminationHandler.run();
    }

    private List<BitmapReceiver> _receivers = new ArrayList<BitmapReceiver>();
    private ImageDownloader _downloader;
    private ImageCache.ImageKey _imageKey;
    private Runnable _terminationHandler;

    private BitmapReceiver _selfHandler =  new BitmapReceiver() {
        @Override
        public void onBitmap(final Bitmap bitmap) {
            ImageMultiRequester.this.onBitmap(bitmap);
        }

        @Override
        public void onFail() {
            ImageMultiRequester.this.onFail();
        }
    };
}
