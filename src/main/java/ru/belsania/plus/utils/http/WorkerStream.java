/*
 * Presents a body fetched asynchronously from an HttpStreamFactory as a blocking InputStream. A
 * reader with no backing stream yet posts doRequestStream to the CTHandler thread and waits on
 * this object's monitor. The factory's callbacks then either store the stream and notify, or close
 * this stream and forward the error. notifyWhenReadable offers a callback instead of blocking.
 */
package ru.belsania.plus.utils.http;

import java.io.IOException;
import java.io.InputStream;

import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.Receiver;
import ru.belsania.plus.utils.concurrency.CTHandler;

public class WorkerStream extends InputStream {

	private InputStream _backingStream;

	private HttpStreamFactory _factory;

	private Receiver<ExchangeError> _errorHandler;

	private Runnable _readableHandler;
	
	private Cancellable _streamRequest;

	public WorkerStream(HttpStreamFactory factory,
			Receiver<ExchangeError> errorHandler) {
		_factory = factory;
		_errorHandler = errorHandler;
	}

	/**
	 * The handler runs once, on the thread that delivers the stream, and is then cleared; if a
	 * stream is already held, doRequestStream returns early and the handler is not run.
	 */
	public void notifyWhenReadable(Runnable r) {
		_readableHandler = r;
		doRequestStream();
	}

	/**
	 * Always requests from offset 0. After close the factory is null, so this only wakes a waiting
	 * reader. A request still pending, or the stream it delivered, serves every reader, so no second
	 * request is started.
	 */
	private synchronized void doRequestStream() {
		if (_streamRequest != null || _backingStream != null)
			return;
		if (_factory != null) {
			Receiver<InputStream> backingStreamReceiver = new Receiver<InputStream>() {

				@Override
				public void receive(InputStream item) {
					WorkerStream.this.handleNewBackingStream(item);
				}
			};
			Receiver<ExchangeError> errorReceiver = new Receiver<ExchangeError>() {

				@Override
				public void receive(ExchangeError item) {
					WorkerStream.this.handleError(item);
				}
			};
			_streamRequest = _factory.getStreamWithOffset(0, backingStreamReceiver,
					errorReceiver);
		} else {
			// closed: wake up any reader waiting in blockUntilStream()
			notify();
		}
	}

	/**
	 * A second stream while one is held throws IllegalStateException; notify wakes one reader
	 * waiting in blockUntilStream.
	 */
	private synchronized void handleNewBackingStream(InputStream item) {
		if (_backingStream != null) {
			throw new IllegalStateException("Another backing stream!!");
		} else {
			_streamRequest = null;
			_backingStream = item;
			notify();
			if (_readableHandler != null) {
				_readableHandler.run();
				_readableHandler = null;
			}
		}
	}

	/**
	 * Closing first wakes a blocked reader, which then throws "Stream is closed", while the error
	 * handler receives the ExchangeError.
	 */
	private synchronized void handleError(ExchangeError item) {
		close();
		_errorHandler.receive(item);
	}

	@Override
	public int available() {
		synchronized (this) {
			if (_backingStream != null) {
				try {
					return _backingStream.available();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}

	@Override
	public synchronized void close() {
		_factory = null;
		terminateStreamAndRequest();
		notify();
	}

	private synchronized void terminateStreamAndRequest() {
		if (_streamRequest != null) {
			_streamRequest.cancel();
			_streamRequest = null;
		}
		if (_backingStream != null) {
			try {
				_backingStream.close();
			} catch (IOException e) {
			}
			_backingStream = null;
		}
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		InputStream s = blockUntilStream();
		try {
			return s.read(buffer, byteOffset, byteCount);
		} catch (IOException e) {
			throw e;
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		InputStream s = blockUntilStream();
		try {
			return s.read(buffer);
		} catch (IOException e) {
			throw e;
		}
	}

	@Override
	public int read() throws IOException {
		throw new RuntimeException("FIXME: not implemented");
	}

	/**
	 * The request is posted rather than made here, and wait() releases the monitor so the
	 * synchronized callbacks can run. There is a single wait: if the stream is still missing
	 * afterwards, whether from close, an error or an interrupt, the caller gets IOException
	 * "Stream is closed".
	 */
	private synchronized InputStream blockUntilStream() throws IOException {
		if (_backingStream == null) {
			CTHandler.get().post(new Runnable() {

				@Override
				public void run() {
					doRequestStream();
				}
			});
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		InputStream result;
		if (_backingStream != null) {
			result = _backingStream;
		} else {
			throw new IOException("Stream is closed");
		}
		return result;
	}
}
