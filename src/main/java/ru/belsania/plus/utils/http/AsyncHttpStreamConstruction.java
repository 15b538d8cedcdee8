/*
 * Performs one HTTP request for an HttpStreamRequestor on the HttpUtils executor and returns the
 * body as an HttpStream. The constructor queues createStreamThreadMethod at once. That method
 * publishes the client, request and body into fields under the object lock, so stop() from any
 * thread can release them. Each accepted response is first posted to the requestor; the body,
 * skipped to the offset, then becomes an HttpStream. Either the stream or an ExchangeError is
 * stored, and handleResult delivers one of them on the CTHandler thread. After stop(), no callback
 * reaches the requestor.
 */
package ru.belsania.plus.utils.http;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import ru.belsania.plus.utils.Pair;
import ru.belsania.plus.utils.concurrency.CTHandler;

public class AsyncHttpStreamConstruction {

    private static int _debugCounter = 0;
    private Integer _debugNumber;

    private InputStream _inputStream;
    private HttpStreamRequestor _requestor;
    private HttpStreamFactory _factory;
    private HttpClient _client;
    private HttpRequestBase _request;
    private ExchangeError _resultError;
    private HttpStream _resultStream;
    /**
     * Set by the first passResult, so only one handleResult is posted even if both a stream and an
     * error get reported.
     */
    private boolean _resultPassed;

    /**
     * Static and created on the first request, so cookies set by one response are sent with later
     * requests from every construction.
     */
    static CookieStore cookieStore;
    
    private boolean _stopped;
    /**
     * Position in the body at which the delivered stream starts; 0 means from the beginning.
     */
    private int _offset;
    
    public AsyncHttpStreamConstruction(HttpStreamRequestor requestor, HttpStreamFactory factory, int offset) {
        _requestor = requestor;
        _factory = factory;
        _debugCounter++;
        _debugNumber = new Integer(_debugCounter);
        _offset = offset;
        start();
    }

    public synchronized void stop() {
        if (!_stopped) {
            _stopped = true;
            cleanup();
        }
    }

    /**
     * Releases whatever the worker has published so far. Aborting the request makes a blocked
     * execute or read fail; the worker reports that failure, but handleResult ignores it because
     * _stopped is set.
     */
    private synchronized void cleanup() {

        if (_client != null) {
            _client.getConnectionManager().shutdown();
            _client = null;
        }

        if (_inputStream != null) {
            try {
                _inputStream.close();
            } catch (IOException e) {
            }
            _inputStream = null;
        }

        if (_request != null) {
            _request.abort();
            _request = null;
        }
    }

    private synchronized void passResult() {
        if (!_resultPassed) {
            _resultPassed = true;
            CTHandler.get().post(new Runnable() {
                public void run() {
                    handleResult();
                }
            });
        }
    }

    /**
     * Posted, then rechecked on the CTHandler thread, because stop() may run between posting and
     * running.
     */
    private synchronized void onResponse(final HttpResponse response) {
        if (!_stopped) {
            CTHandler.get().post(new Runnable() {
                public void run() {
                    synchronized (AsyncHttpStreamConstruction.this) {
                        if (!_stopped) {
                            _requestor.handleResponse(response);
                        }
                    }
                }
            });
        }
    }

    /**
     * The fields are cleared before handleStream because the requestor stops this construction
     * there, and cleanup must not release what the HttpStream now owns.
     */
    private synchronized void handleResult() {

        if (!_stopped) {

            // This method is called from main thread.
            if (_resultStream != null) {
                HttpStream stream = _resultStream;
                // Do not close it in cleanup...
                _resultStream = null;
                _inputStream = null;
                // Do not hold any additional references!
                _resultError = null;
                _client = null;
                _request = null;
                _requestor.handleStream(stream);
            } else if (_resultError != null) {
                _requestor.handleError(_resultError);
            } else {
                throw new IllegalStateException("Handle result called with wrong state.");
            }
        }
    }

    private synchronized void onStream(HttpStream resultStream) {
        _resultStream = resultStream;
        passResult();
    }

    private synchronized void onError(ExchangeError error) {
        _resultError = error;
        passResult();
    }

    private void start() {
        execute(new Runnable() {
            public void run() {
                createStreamThreadMethod(_factory.url());
            }
        });
    }

    /**
     * Applied to every accepted body before skipping; here it returns the body unchanged.
     */
    public InputStream unzipStream(HttpResponse response, InputStream inputStream) throws IOException {
    	return inputStream;
    }
    
    /**
     * Rechecks _stopped under the lock between blocking steps and publishes each new resource only
     * while not stopped, so a concurrent stop() either releases that resource or the worker
     * returns before publishing it.
     */
    private void createStreamThreadMethod(String url) {

        synchronized (this) {
            if (_stopped) {
                return;
            }
        }

        HttpClient client = HttpUtils.sharedHttpClient();
        synchronized (this) {
            if (_stopped) {
                return;
            }
            _client = client;
        }

        boolean skiprequired = false;

        try {

            List<Pair<String, String>> headers = _factory.headers();

            // A Range header replaces manual skipping only when the size is known from an earlier
            // response. Offset 1000 with size 5000 sends "bytes=1000-5000". On a first request the
            // size is -1, so the bytes are skipped by reading.
            skiprequired = (_offset > 0);

            if (skiprequired && (_factory.size() >= 0)) {
                skiprequired = false;
                // Copied so that adding Range leaves the factory's header list unchanged.
                headers = new ArrayList<Pair<String, String>>(headers);
                headers.add(Pair.create("Range", "bytes=" + Integer.toString(_offset) + "-" + Integer.toString(_factory.size())));
            }

            synchronized (this) {
                if (_stopped) {
                    return;
                }
            }

            HttpRequestBase request = HttpUtils.createRequest(_factory.type(), url, _factory.parameters(), headers);
            synchronized (this) {
                if (_stopped) {
                    return;
                }
                _request = request;
            }

            // Create a local instance of cookie store
            if(cookieStore == null) cookieStore = new BasicCookieStore();

            // Create local HTTP context
            HttpContext localContext = new BasicHttpContext();
            // Bind custom cookie store to the local context
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            
            HttpResponse response = client.execute(request, localContext);

            synchronized (this) {
                if (_stopped) {
                    return;
                }
            }

            StatusLine status = response.getStatusLine();

            int code = status.getStatusCode();
            // Accepts codes below 300 except 204, plus 400. So 200, 206 and 400 pass, while 204
            // and 404 become a transport error carrying the code.
            if ((code < 300 || code == 400) && code != 204) {
            	
                // Posted before the body is read, so the factory can record Content-Length for
                // later range requests.
                onResponse(response);
            	
                InputStream inputStream = response.getEntity().getContent();
                inputStream = unzipStream(response, inputStream);
                
                List<Cookie> cookies = AsyncHttpStreamConstruction.cookieStore.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    Log.i("Http", "Local cookie: " + cookies.get(i).getName());
                }
             
                synchronized (this) {
                    if (_stopped) {
                        // Closed here because stop() already ran before this stream was published.
                        inputStream.close();
                        return;
                    }
                    _inputStream = inputStream;
                }

                // A range was requested: skip manually if the server ignored it.
                if (_offset > 0 && !skiprequired) {
                    // With offset 1000 and a Range header sent, a reply without Content-Range is
                    // treated as the full body, and 1000 bytes are skipped.
                    skiprequired = (response.getFirstHeader("Content-Range") == null);
                }

                if (skiprequired) {
                    long offset = _offset;
                    // skip() may skip fewer bytes than asked, so it loops until the whole offset
                    // is consumed. When it skips nothing, one byte is read: at the end of the body
                    // the offset lies beyond it, which is an error rather than an endless loop.
                    while (offset > 0) {
                        long skipped = inputStream.skip(offset);
                        if (skipped <= 0 && inputStream.read() < 0)
                            throw new EOFException("Offset " + _offset + " is beyond the end of the body");
                        // With offset 1000, skips of 600 and then 400 end the loop; a zero skip
                        // followed by one read byte counts as 1.
                        offset -= Math.max(skipped, 1);
                    }
                }

                HttpStream httpStream;

                synchronized (this) {
                    // When stopped, the fields were nulled by cleanup and the stream is built but
                    // never delivered.
                    httpStream = new HttpStream(_inputStream, _request, _client);
                    if(!_stopped)
                    	onStream(httpStream);
                }
            } else {
            	Log.e("StreamConstruction", "Server returned code: " + Integer.toString(code));
                onError(ExchangeError.transportError().withCode(code));
            }
            
        } catch (Exception ex) {
            // Any failure, including EOFException from skipping or an abort caused by stop(),
            // becomes a transport error whose message is the exception text.
            onError(ExchangeError.transportError().withMessage(ex.toString()));
        }
    }

    private void execute(Runnable r) {
        HttpUtils.executorsService().execute(r);
    }
}
