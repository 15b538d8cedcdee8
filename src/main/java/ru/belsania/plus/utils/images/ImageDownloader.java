/*
 * Downloads one image and decodes it into a bitmap, starting as soon as it is constructed. The
 * HTTP stream comes from a WorkerStream, and once it is readable a task on the ImageUtils executor
 * decodes it through FlushedInputStream. The result is scaled only if both target sizes are set.
 * Success is posted through HeavyOp and failure through CTHandler to the BitmapReceiver, and each
 * posted runnable checks _cancelled before calling back. cancel(), the stream wrapper and the
 * decoding task share the _cancelled flag under this object's lock, so a cancelled download stops
 * reading and reports nothing.
 */
package ru.belsania.plus.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import ru.belsania.plus.utils.Receiver;
import ru.belsania.plus.utils.concurrency.CTHandler;
import ru.belsania.plus.utils.concurrency.HeavyOp;
import ru.belsania.plus.utils.http.ExchangeError;
import ru.belsania.plus.utils.http.HttpStreamFactory;
import ru.belsania.plus.utils.http.HttpUtils;
import ru.belsania.plus.utils.http.WorkerStream;

public class ImageDownloader {


    /**
     * Wraps the HTTP stream so that every read returns -1 once the download is cancelled. An
     * IOException raised after cancellation also becomes -1 instead of an error, so the decoder
     * just sees the end of the stream.
     */
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Keeps skipping until n bytes are skipped. When the inner skip returns 0, it reads one
         * byte to tell a stall from the end of the stream. For example, with n = 10: the inner
         * skip gives 4, then 0 followed by one byte read, then 5, for a total of 10. At end of
         * stream it returns the count so far.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;

            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);

                if (bytesSkipped == 0L) {
                    int firstByteInt = read();

                    if (firstByteInt < 0) {
                        return totalBytesSkipped; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }

                totalBytesSkipped += bytesSkipped;
            }

            return totalBytesSkipped;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {

            // Only the flag check holds the outer lock; the read itself happens outside it. This
            // keeps cancel(), which takes the same lock, from waiting behind a slow network read.
            synchronized (ImageDownloader.this) {
                if (_cancelled)
                    return -1;
            }

            try {
                return in.read(buffer, byteOffset, byteCount);
            } catch (IOException ex) {
                // The exception is rethrown only if there has been no cancel; after a cancel it is
                // reported as end of stream.
                synchronized (ImageDownloader.this) {
                    if (!_cancelled)
                        throw ex;
                    else
                        return -1;
                }
            }
        }

        @Override
        public int read(byte[] buffer) throws IOException {

            synchronized (ImageDownloader.this) {
                if (_cancelled)
                    return -1;
            }
            
            try {
                return in.read(buffer);
            } catch (IOException ex) {
                synchronized (ImageDownloader.this) {
                    if (!_cancelled)
                        throw ex;
                    else
                        return -1;
                }
            }
        }

        @Override
        public int read() throws IOException {

            synchronized (ImageDownloader.this) {
                if (_cancelled)
                    return -1;
            }

            try {
                return in.read();
            } catch (IOException ex) {
                synchronized (ImageDownloader.this) {
                    if (!_cancelled)
                        throw ex;
                    else
                        return -1;
                }
            }
        }
    }

    /**
     * Lazily creates the decode options: a 256-byte temporary buffer and RGB_565 output, whose 2
     * bytes per pixel ImageCache's size estimate assumes. cancelDecoder signals this same object.
     */
    private BitmapFactory.Options getBitmapOptions () {
        if (_bitmapOptions == null) {
            _bitmapOptions = new BitmapFactory.Options();
            _bitmapOptions.inTempStorage = new byte[256];
            _bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        return _bitmapOptions;
    }
    
    /**
     * The download starts inside the constructor, so callbacks can arrive without any further
     * call.
     */
    public ImageDownloader(String imageUrl, int resultWidth, int resultHeight, BitmapReceiver requester) {
        _downloadUrl = imageUrl;
        _width = resultWidth;
        _height = resultHeight;
        _cancelled = false;
        _completeHandler = requester;

        //Проверка, чтобы CTHandler был создан
        CTHandler.get();
        // Creating the options here gives cancelDecoder an object to signal even if cancel() comes
        // before decoding begins.
        getBitmapOptions();

        download();
    }

    public void cancel() {
        //Лочим здесь, так как пара методов на входе проверяет _cancelled
        //Они должны быстро отработать
        synchronized (this) {
            // Setting the flag first, under the lock, makes any later read or result check see it.
            // Then the decoder is asked to stop, the queued task is cancelled and the stream is
            // closed.
            _cancelled = true;

            cancelDecoder();
            cancelTask();
            close();
        }
    }

    public int height() {
        return _height;
    }

    public int width() {
        return _width;
    }

    public Bitmap bitmap() { return _bitmap; }

    /**
     * Keeps the stream in _stream so that close() and the decoding task use the same one. Decoding
     * waits until the stream reports it is readable, and an exchange error goes to notifyFail
     * instead.
     */
    private void download() {
        WorkerStream stream  = createStream(_downloadUrl);
        _stream = stream;

        stream.notifyWhenReadable(new Runnable() {
            @Override
            public void run() {
                startThread();
            }
        });
    }

    private void startThread() {
        // The Future is kept for cancelTask. Its cancel(false) does not interrupt a task that is
        // already decoding; that case is handled by the flag and the stream wrapper.
        _futureTask = ImageUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                downloadingThreadFunction();
            }
        });
    }

    /**
     * Requests a GET with the HttpUtils.NOTHING values and no extra argument, and turns any
     * ExchangeError from the worker stream into a failure callback.
     */
    private WorkerStream createStream(String url) {
        HttpStreamFactory httpStreamFactory = new HttpStreamFactory(url, HttpUtils.GET, HttpUtils.NOTHING, HttpUtils.NOTHING, null);
        return new WorkerStream(httpStreamFactory, new Receiver<ExchangeError>() {
            @Override
            public void receive(ExchangeError data) {
                notifyFail();
            }
        });
    }

    /**
     * Runs on an executor thread and returns at once if cancel() has already run.
     */
    private void downloadingThreadFunction() {
        //Проверка на закрытие
        synchronized (this) {
            if (_cancelled)
                return;
        }

        try {
            //Тут будет экспешн, если в декодировании произойдет отмена
            //TODO может быть выставить inSampleSize
            _bitmap = BitmapFactory.decodeStream(new FlushedInputStream(_stream), null, getBitmapOptions());

            //Может уже отменили
            synchronized (this) {
                // A null decode result counts as a failure only when there has been no cancel,
                // because cancellation itself makes the stream end early.
                if (_bitmap == null) {
                    if (!_cancelled) {
                        Log.d("ImageDownloader", "Could not load image: " + _downloadUrl);
                        notifyFail();
                    }

                    return;
                }
            }

            Log.d("ImageDownloader", "_width = " + _width + " _height = " + _height);
            Log.d("ImageDownloader", "Image width = " + _bitmap.getWidth() + " height = " + _bitmap.getHeight());

            // Scales only when both target sizes are given. For example, a 1024×768 decode with a
            // 200×150 target becomes exactly 200×150 with filtering; if either size is
            // NOT_NEED_SCALE, it stays 1024×768.
            if (_width != ImageDescription.NOT_NEED_SCALE && _height != ImageDescription.NOT_NEED_SCALE) {

                Log.d("ImageDownloader", "Create scaled bitmap from w = " + _bitmap.getWidth() + " h = " + _bitmap.getHeight());
                _bitmap = Bitmap.createScaledBitmap(_bitmap, _width, _height, true);
            }

            if (_bitmap != null) {
                notifyComplete();
            } else {

                synchronized (this) {
                    if (!_cancelled) {
                        Log.d("ImageDownloader", "Could not load image: " + _downloadUrl);

                        notifyFail();
                    }
                }
            }
        } catch (Throwable ex) {
            // Any error, including one raised by decoding after a cancel, leads to a failure
            // callback only if the download was not cancelled.
            synchronized (this) {
                if (!_cancelled) {
                    Log.d("ImageDownloader", "Could not load image: " + _downloadUrl, ex);

                    notifyFail();
                }
            }
        } finally {
            // The stream is closed in every outcome, under the lock so that this cannot run at the
            // same time as cancel() closing it. Whichever runs second finds _stream null and does
            // nothing.
            synchronized (this) {
                close();
            }
        }
    }

    private void cancelTask() {
        if (_futureTask != null) {
            try {
                // cancel(false) only stops a task that has not started yet. Any exception from it
                // is ignored.
                _futureTask.cancel(false);
            } catch (Throwable ex) {
                //Не особо важно, так что если не смогла не страшно
            }
        }
    }

    //Так как у нас декодер выделил буфер.
    private void cancelDecoder() {
        if (_bitmapOptions != null) {
            _bitmapOptions.requestCancelDecode();
        }
    }

    /**
     * A second call does nothing, because _stream is set to null in finally even when close
     * throws.
     */
    private void close() {
        if (_stream != null) {
            try {
                _stream.close();
            } catch (Throwable ex) {
                Log.d("ImageDownloader", "Could not close stream");
            } finally {
                _stream = null;
            }
        }
    }
    
    /**
     * The bitmap goes out through HeavyOp, while failure in notifyFail goes through CTHandler.
     * Both runnables check _cancelled when they run, so a cancel that lands before delivery
     * suppresses the callback.
     */
    private void notifyComplete() {
        HeavyOp.post(new Runnable() {
            @Override
            public void run() {
                if (!_cancelled)
                    _completeHandler.onBitmap(_bitmap);
                //Раз callback был отправлен, то отменять как бы поздно.
            }
        });
    }

    private void notifyFail() {
        //Сделаем здесь, чтобы гарантировать, что если мы дошли до сюда, то
        //обработчик позовем
        CTHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (!_cancelled)
                    _completeHandler.onFail();
                //Раз callback был отправлен, то отменять как бы поздно.
            }
        });
    }

    Future<?> _futureTask;
    
    /**
     * Set by cancel() under this object's lock. It is read by the stream wrapper, the decoding
     * task and the posted callbacks.
     */
    boolean _cancelled = false;

    String _downloadUrl;
    /**
     * These defaults mean no scaling until the constructor sets real sizes.
     */
    int _width = ImageDescription.NOT_NEED_SCALE;
    int _height = ImageDescription.NOT_NEED_SCALE;
    
    BitmapReceiver _completeHandler;

    Bitmap _bitmap;
    /**
     * Null once closed; close() relies on this to run only once.
     */
    InputStream _stream;
    BitmapFactory.Options _bitmapOptions;
}
