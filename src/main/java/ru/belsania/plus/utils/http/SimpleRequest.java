/*
 * Describes one HTTP exchange: a type code, URL, parameter list, InputData prototype, Extractor,
 * and receivers for the result and for errors. processResult parses on the calling thread but
 * returns a Runnable that delivers the value or a protocol error, so the caller picks the delivery
 * thread. processError forwards failures to the error receiver. preParseResponse is a hook between
 * the raw response text and parsing.
 */
package ru.belsania.plus.utils.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.utils.Pair;
import ru.belsania.plus.utils.Receiver;

public class SimpleRequest<T> {
	private int _type;

	private String _url;

	private InputData _parserPrototype;

	private List<Pair<String, String>> _parameters = new ArrayList<Pair<String, String>>();

	private Receiver<ExchangeError> _errorReceiver;

	private Receiver<T> _receiver;

	private Extractor<T> _extractor;

	private AUTHORIZATION_TYPE _authorizationType = AUTHORIZATION_TYPE.NONE;

	public enum AUTHORIZATION_TYPE {
		NONE, RETAIL, CUSTOMER
	}

	/**
	 * A null url, extractor, receiver, error receiver or parser prototype makes the constructor
	 * throw IllegalArgumentException; type and authorizationType are not checked.
	 */
	public SimpleRequest(int type, String url, InputData parserPrototype,
			Extractor<T> extractor, Receiver<T> receiver,
			Receiver<ExchangeError> errorReceiver,
			AUTHORIZATION_TYPE authorizationType) {
		_type = type;
		_url = url;
		_parserPrototype = parserPrototype;
		_extractor = extractor;
		_receiver = receiver;
		_errorReceiver = errorReceiver;
		_authorizationType = authorizationType;

		if (_url == null) {
			throw new IllegalArgumentException("url can not be null.");
		}
		if (_extractor == null) {
			throw new IllegalArgumentException("extractor can not be null.");
		}
		if (_receiver == null) {
			throw new IllegalArgumentException("receiver can not be null.");
		}
		if (_errorReceiver == null) {
			throw new IllegalArgumentException(
					"errorReceiver can not be null.");
		}
		if (_parserPrototype == null) {
			throw new IllegalArgumentException(
					"parserPrototype can not be null.");
		}
	}

	/**
	 * Built afresh on every call: always the form Content-Type, plus an Authorization header only
	 * for RETAIL; NONE and CUSTOMER add nothing else.
	 */
	public List<Pair<String, String>> headers() {

		ArrayList<Pair<String, String>> hdrs = new ArrayList<Pair<String, String>>();

		hdrs.add(Pair.create("Content-Type",
				"application/x-www-form-urlencoded"));

		switch (_authorizationType) {
		case RETAIL:
			hdrs.add(Pair.create("Authorization",
					"YOUR_AUTHORIZATION_TOKEN"));
			break;
		default:
			break;
		}

		return hdrs;
	}

	/**
	 * Returns the live list, not a copy, so later add calls still change it.
	 */
	public List<Pair<String, String>> parameters() {
		return _parameters;
	}

	public void add(String paramName, String value) {
		_parameters.add(Pair.create(paramName, value));
	}

	public void add(String paramName, long value) {
		_parameters.add(Pair.create(paramName, Long.toString(value)));
	}

	/**
	 * Skips zero: addNonZero("page", 0) adds nothing, while addNonZero("page", 5) adds ("page",
	 * "5").
	 */
	public void addNonZero(String paramName, long value) {
		if (value != 0)
			add(paramName, value);
	}

	public int type() {
		return _type;
	}

	public String url() {
		return _url;
	}

	/**
	 * HttpUtils.execute calls this directly when it refuses a request, so the error receiver may
	 * then run on the caller's thread.
	 */
	public void processError(ExchangeError error) {
		if (error != null && error.message() != null)
			Log.e("Web service error", error.message());

		// a server error with "no content" (204) is reported as a logic error with code 0
		if (error.type() == ExchangeError.Type_Transport
				&& error.code() == 204) {
			_errorReceiver.receive(ExchangeError.logicError().withCode(0));
		} else {
			_errorReceiver.receive(error);
		}
	}

	public Runnable processResult(String response) {
		Runnable result;
		try {
			InputData parser = _parserPrototype
					.cloneFor(preParseResponse(response));

			final T outputData = _extractor.extract(parser, InputData.TOPLEVEL);
			result = new Runnable() {
				@Override
				public void run() {
					_receiver.receive(outputData);
				}
			};
		} catch (final InputDataException e) {
			// e.toString() yields text in the form Parsing failure: <problem> "<element>"
			// element., which also becomes the protocol error's message.
			Log.e("SimpleRequest", "Procotol error: " + e.toString());
			result = new Runnable() {
				@Override
				public void run() {
                    _errorReceiver.receive(ExchangeError.protocolError().withMessage(e.toString()));
				}
			};
		}
		return result;
	}

	/**
	 * Returns the text unchanged; subclasses can override it to rewrite the body before cloneFor
	 * parses it.
	 */
	public String preParseResponse(String responseString) {
		return responseString;
	}

}
