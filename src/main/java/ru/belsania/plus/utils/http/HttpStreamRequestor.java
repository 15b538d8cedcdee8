/*
 * Owns at most one AsyncHttpStreamConstruction at a time and passes its outcome to the receivers.
 * start() stops any previous construction before creating a new one, so calling it again restarts
 * the request from the same offset. cancel() stops the current construction and blocks later
 * starts. The construction calls handleStream, handleError and handleResponse through the
 * CTHandler thread.
 */
package ru.belsania.plus.utils.http;

import java.io.InputStream;

import org.apache.http.HttpResponse;

import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.Receiver;

public class HttpStreamRequestor implements Cancellable, Connection {

    private Receiver<InputStream> _receiver;
    private Receiver<ExchangeError> _errorReceiver;

    private AsyncHttpStreamConstruction _construction;
    private boolean _cancelled;
    private HttpStreamFactory _factory;
    private int _offset;

    public HttpStreamRequestor(int offset, Receiver<InputStream> receiver, Receiver<ExchangeError> errorReceiver, HttpStreamFactory factory) {
        _factory = factory;
        _offset = offset;
        _receiver = receiver;
        _errorReceiver = errorReceiver;
    }

    @Override
    public synchronized void start() {
        if (!_cancelled) {
            cleanup();
            _construction = new AsyncHttpStreamConstruction(this, _factory, _offset);
        }
    }

    @Override
    public synchronized void cancel() {
        _cancelled = true;
        cleanup();
    }

    /**
     * cleanup stops the construction before the receiver sees the stream. The construction has
     * already cleared its references to the stream's resources, so stopping it does not close
     * them.
     */
    synchronized void handleStream(HttpStream stream) {
        cleanup();
        _receiver.receive(stream);
    }

    synchronized void handleError(ExchangeError error) {
        cleanup();
        _errorReceiver.receive(error);
    }

    void handleResponse(HttpResponse response) {
    	_factory.passResponse(response);
    }
    
    private synchronized void cleanup() {
        if (_construction != null) {
            _construction.stop();
            _construction = null;
        }
    }
}
