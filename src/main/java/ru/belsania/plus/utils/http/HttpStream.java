/*
 * Wraps the response body handed out by AsyncHttpStreamConstruction and owns the HttpClient and
 * request that produced it. close() marks the stream closed, shuts down the client's connection
 * manager, closes the body while ignoring any error, and aborts the request. The three read
 * methods delegate to the body, but throw IOException("Closed") once close() has run, even if the
 * underlying read returned data.
 */
package ru.belsania.plus.utils.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

import ru.belsania.plus.utils.concurrency.CTHandler;

class HttpStream extends InputStream {

    private InputStream _stream;
    private HttpClient _client;
    private HttpRequestBase _request;
    private boolean _closed;

    public HttpStream(InputStream stream, HttpRequestBase request, HttpClient client) {
        _stream = stream;
        _client = client;
        _request = request;
    }

    @Override
    public int available() throws IOException {
        return _stream.available();
    }

    public void close() throws IOException {
        _closed = true;
        _client.getConnectionManager().shutdown();
        try {
            _stream.close();
        } catch (Throwable e) {
        }
        _request.abort();
    }

    @Override
    public void mark(int readlimit) {
        _stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return _stream.markSupported();
    }

    /**
     * _closed is checked after the delegate read, so a read that was in progress when another
     * thread called close() ends with IOException instead of its data.
     */
    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int result = _stream.read(buffer, offset, byteCount);
        if (!_closed) {
            stateGoodConnection();
            return result;
        } else {
            throw new IOException("Closed");
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = _stream.read(buffer);
        if (!_closed) {
            stateGoodConnection();
            return result;
        } else {
            throw new IOException("Closed");
        }
    }

    @Override
    public int read() throws IOException {
        int result = _stream.read();
        if (!_closed) {
            stateGoodConnection();
            return result;
        } else {
            throw new IOException("Closed");
        }
    }

    @Override
    public void reset() throws IOException {
        _stream.reset();
    }

    /**
     * skip, mark, reset and available pass through without the closed check.
     */
    @Override
    public long skip(long byteCount) throws IOException {
        return _stream.skip(byteCount);
    }

    /**
     * Posts an empty task to the CTHandler thread after every read that returns.
     */
    private void stateGoodConnection() {
        CTHandler.get().post(new Runnable() {
            public void run() {
            }
        });
    }
}
