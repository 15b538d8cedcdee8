/*
 * Runs a SimpleRequest and hands its body text back on the main thread. The constructor builds an
 * HttpStreamFactory from the request and wraps it in a WorkerStream. Once the stream reports that
 * it is readable, reading moves to the HttpUtils executor, which turns the whole body into a
 * String. The result, or an error, reaches the request through CTHandler posts that are skipped
 * after cancel(). cancel() also closes the stream.
 */
package ru.belsania.plus.utils.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.Receiver;
import ru.belsania.plus.utils.concurrency.CTHandler;

public class HttpRequestExecutor implements Cancellable {

    private HttpUtils _http;
    private SimpleRequest _request;
    /**
     * Written by cancel() and read on the executor thread in readMethod and in the posted tasks,
     * so it must be volatile.
     */
    private volatile boolean _cancelled;
    private WorkerStream _stream;
    
    /**
     * Response receiver given to the factory; it ignores every response.
     */
    private Receiver<HttpResponse> _checkCode = new Receiver<HttpResponse>() {
		@Override public void receive(HttpResponse arg) {
		}
	};
	
    public HttpRequestExecutor(HttpUtils http, SimpleRequest request) {
        _http = http;
        _request = request;
        Log.i("HttpRequestExecutor", "Target url: " + _request.url());
        
        HttpStreamFactory httpStreamFactory = new HttpStreamFactory(_request.url(), _request.type(), _request.parameters(), _request.headers(), _checkCode);
        
        // Errors reported by the stream reach the request directly, without the main-thread post
        // and cancel guard that read errors get.
        _stream = new WorkerStream(httpStreamFactory, new Receiver<ExchangeError>() {
			@Override
			public void receive(ExchangeError arg) {
				handleExchangeError(arg);
			}
        });
        
        _stream.notifyWhenReadable(new Runnable(){
			@Override
			public void run() {
				startReading();
			}
        });
    }

    @Override
    public void cancel() {
        if (!_cancelled) {
            _cancelled = true;
            _stream.close();
        }
    }

    /**
     * Checks _cancelled before and after the blocking read, so a cancelled executor delivers
     * neither a result nor an error. A read broken by cancel() closing the stream lands in the
     * catch and returns there silently.
     */
    private void readMethod() {
    	
    	String result;
        
        try {
        	synchronized(this){
        		if (_cancelled)
        			return;
        	}
        	
        	result = streamToString(_stream);
        	
        	synchronized(this){
        		if (_cancelled)
        			return;
        	}
        	
        	passResult(result);
        } catch(Throwable t){

        	synchronized(this){
        		if (_cancelled)
        			return;
        	}
        	
        	passError(ExchangeError.transportError().withMessage(t.toString()));
        }
    }

    private void startReading(){
    	
    	// Close the stream instead of reading when the executor no longer accepts tasks.
    	boolean shutdown = _http.executorsService().isShutdown() || _http.executorsService().isTerminated();
    	if (shutdown){
    		_stream.close();
    	} else {
            _http.executorsService().execute(new Runnable() {
                public void run() {
                    readMethod();
                }
            });
    	}
    }

    /**
     * Wraps a main-thread task so that it is skipped if cancel() ran between posting and running.
     */
    private Runnable makeCancellable(final Runnable runnable){
        return new Runnable() {
			@Override public void run() {
				if (!_cancelled)
					runnable.run();
			}
		};
    }
    
    private void handleExchangeError(ExchangeError error) {
        _request.processError(error);
    }
    
    /**
     * processResult runs on the executor thread; only the Runnable it returns runs on the main
     * thread.
     */
    private void passResult(String data) {
        Runnable resultProcessing = _request.processResult(data);
        CTHandler.get().post(makeCancellable(resultProcessing));
    }

    private void passError(final ExchangeError error){
        CTHandler.get().post(makeCancellable(new Runnable() {
			@Override
            public void run() {
                handleExchangeError(error);
            }
        }));
    }
    
    /**
     * Decodes with the platform default charset and joins lines with a newline but adds none at
     * the end. A body with lines a and b, each terminated, becomes a, a newline, then b. An empty
     * body gives an empty string.
     */
    private static final String streamToString(InputStream inputStream) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream), HttpUtils.DEFAULT_BUFFER_SIZE);
        StringBuilder builder = new StringBuilder();
        boolean newLineRequired = false;
        String line = bReader.readLine();
        while (line != null) {
        	if (newLineRequired)
        		builder.append("\n");
        	builder.append(line);
        	newLineRequired = true;
            line = bReader.readLine();
        }
        return builder.toString();
    }
    
}
