/*
 * Holds the description of one HTTP request (URL, method type, parameters and headers) and opens
 * streams from it. getStreamWithOffset starts an HttpStreamRequestor, which runs the request in
 * the background. Each accepted response comes back through passResponse, which records the body
 * size from Content-Length and forwards the response to the optional receiver.
 */
package ru.belsania.plus.utils.http;

import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.Pair;
import ru.belsania.plus.utils.Receiver;

public class HttpStreamFactory {

    private String _url;
    private int _type;
    private List<Pair<String, String>> _parameters;
    private List<Pair<String, String>> _headers;
    private Receiver<HttpResponse> _responseReceiver;

    /**
     * -1 means the size is unknown; AsyncHttpStreamConstruction adds a Range header only once this
     * value is non-negative.
     */
    private int _size = -1;
    
    public HttpStreamFactory(String url, int type, List<Pair<String, String>> parameters, List<Pair<String, String>> headers, Receiver<HttpResponse> responseReceiver) {
        if (url == null)
            throw new IllegalArgumentException("url can not be null.");
        // The fields are set only when HttpUtils.isConnectionAllowed() is true; otherwise they
        // stay null and 0, and url() returns null.
        if (HttpUtils.isConnectionAllowed()) {
            _url = url;
            _type = type;
            _parameters = parameters;
            _headers = headers;
            _responseReceiver = responseReceiver;
        }
    }

    public Cancellable getStreamWithOffset(int offset, Receiver<InputStream> inputStreamReceiver, Receiver<ExchangeError> errorReceiver) {
        HttpStreamRequestor requestor = new HttpStreamRequestor(offset, inputStreamReceiver, errorReceiver, this);
        requestor.start();
        return requestor;
    }

    List<Pair<String, String>> headers() {
        return _headers;
    }

    List<Pair<String, String>> parameters() {
        return _parameters;
    }

    int type() {
        return _type;
    }

    String url() {
        return _url;
    }

	/**
	 * The size is read only once. A header of Content-Length: 5000 sets 5000, while a missing or
	 * non-numeric header throws inside the try and leaves -1.
	 */
	void passResponse(HttpResponse response) {
		if (_size < 0){
			Header contentLength = response.getFirstHeader("Content-Length");
			try {
				_size = Integer.parseInt(contentLength.getValue());
			} catch(Throwable t){}
		}
		
		if (_responseReceiver != null){
			_responseReceiver.receive(response);
		}
	}

	int size(){
		return _size;
	}
	
}
