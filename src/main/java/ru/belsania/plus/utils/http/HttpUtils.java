/*
 * Builds and dispatches HTTP exchanges for SimpleRequest objects. execute either refuses a request
 * at once or wraps it in an HttpRequestExecutor. It refuses when the shared pool is stopped or the
 * connect condition says no, reporting a transport error and returning a do-nothing Cancellable.
 * createRequest turns a type code, URL, parameter pairs and headers into an HttpGet with a query
 * string or an HttpPost with a form-encoded body. All state is static and shared by every
 * instance: a lazily built HttpClient, a lazily created three-thread pool and the connect
 * condition.
 */
package ru.belsania.plus.utils.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.CancellableDummy;
import ru.belsania.plus.utils.Pair;
import ru.belsania.plus.utils.concurrency.BackgroundThreadFactory;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Type codes read by createRequest: 1 builds a form POST, 0 a GET, and any other value throws
	 * IllegalArgumentException.
	 */
	public static final int POST = 1;

	public static final int GET = 0;

	/**
	 * One shared empty list for callers with no parameters or headers; every caller gets the same
	 * mutable instance, so nothing may be added to it.
	 */
	public final static List<Pair<String, String>> NOTHING = new ArrayList<>();
	static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	/**
	 * Size of the pool made by executorsService, so at most three of its tasks run at the same
	 * time.
	 */
	private static final int THREAD_POOL_SIZE = 3;

	private static HttpClient client;

	private static ExecutorService _executors = null;
	
	/**
	 * Starts as AlwaysTrueCondition, so connections are allowed until an HttpUtils is constructed.
	 */
	private static Condition _allowConnectCondition = new AlwaysTrueCondition();

	/**
	 * Replaces the static condition, so the most recently constructed HttpUtils decides for every
	 * instance and for isConnectionAllowed.
	 */
	public HttpUtils(Condition allowConnectCondition) {
		_allowConnectCondition = allowConnectCondition;
	}

	public static boolean isConnectionAllowed() {
		return _allowConnectCondition.condition();
	}

	/**
	 * Sends Basic credentials on the first request instead of waiting for a 401 challenge; the
	 * auth state, credentials provider and target host must all be present as context attributes.
	 */
	private static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {

		public void process(HttpRequest request, HttpContext context)
				throws HttpException, IOException {

			AuthState authState = (AuthState) context
					.getAttribute("http.auth.target-scope");
			CredentialsProvider credsProvider = (CredentialsProvider) context
					.getAttribute("http.auth.credentials-provider");
			HttpHost targetHost = (HttpHost) context
					.getAttribute("http.target_host");

			// Acts only when no scheme is chosen yet, so a scheme set by an earlier challenge is
			// kept; with no credentials for that host and port the request goes out
			// unauthenticated.
			if (authState.getAuthScheme() == null) {
				AuthScope authScope = new AuthScope(targetHost.getHostName(),
						targetHost.getPort());
				Credentials creds = credsProvider.getCredentials(authScope);
				if (creds != null) {
					authState.setAuthScheme(new BasicScheme());
					authState.setCredentials(creds);
				}
			}

		}

	};

	/**
	 * shutdownNow interrupts running tasks and drops queued ones. executorsService never rebuilds
	 * a pool once the field is set, so every later execute call reports a transport error.
	 */
	public void stop() {
		try {
			executorsService().shutdownNow();
		} catch (RuntimeException e) {
			Log.e(TAG, "Can't shutdown service executor", e);
		}
	}

	/**
	 * Form-style percent-encoding in UTF-8, for example "a b&c" becomes "a+b%26c"; the
	 * platform-default call runs only if the UTF-8 lookup throws.
	 */
	public static String encode(String value) {
		String result;
		try {
			result = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			result = URLEncoder.encode(value);
		}
		return result;
	}

	static ExecutorService executorsService() {
		if (_executors == null) {
			_executors = Executors.newFixedThreadPool(THREAD_POOL_SIZE,
					BackgroundThreadFactory.instance("connections thread"));
		}
		return _executors;
	}

	public Cancellable execute(SimpleRequest request)

	{
		boolean stopped = executorsService().isShutdown()
				|| executorsService().isTerminated();
		Cancellable result;
		if (stopped || !isConnectionAllowed()) {
			// The refusal is delivered synchronously, on the caller's thread, before execute
			// returns.
			request
					.processError(ExchangeError.transportError());
			result = CancellableDummy.instance();
		} else {
			result = new HttpRequestExecutor(this, request);
		}
		return result;
	}

	/**
	 * Returns the same client after the first call. Settings: 20 s connect
	 * timeout, HTTP/1.1, UTF-8 content charset. The thread-safe connection manager lets the pool
	 * threads share the client; the lock keeps them from building two at once.
	 */
	static synchronized HttpClient sharedHttpClient() {
		if (client != null) {
			return client;
		} else {
			HttpParams params = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// If the SSL factory cannot be obtained, the error is only logged and the client is
			// built with the http scheme alone, so https URLs then have no registered scheme.
			SSLSocketFactory sf;
			try {
				sf = SSLSocketFactory.getSocketFactory();
				schemeRegistry.register(new Scheme("https", sf, 443));
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error create new client", e.getLocalizedMessage());
			}
			
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			client = new DefaultHttpClient(cm, params);

			return client;
		}
	}

	/**
	 * Parameters go into the URL through formatUrl, which accepts null; headers must be a non-null
	 * list because addHeaders iterates it.
	 */
	static HttpRequestBase newGetHttpRequest(String url,
			List<Pair<String, String>> parameters,
			List<Pair<String, String>> headers) throws ClientProtocolException,
			IOException {
		String compositeUrl = formatUrl(url, parameters);

		HttpGet httpGet = new HttpGet(compositeUrl);
		addHeaders(httpGet, headers);

		return httpGet;
	}

	/**
	 * Parameters become a URL-encoded form body instead of a query string; both lists must be
	 * non-null, since parameters.size() and addHeaders read them.
	 */
	static HttpRequestBase newPostHttpRequest(String url,
			List<Pair<String, String>> parameters,
			List<Pair<String, String>> headers) throws ClientProtocolException,
			IOException {
		HttpPost httpPost = new HttpPost(url);

		addHeaders(httpPost, headers);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				parameters.size());
		for (Pair<String, String> param : parameters) {
			String name = param.first;
			String value = param.second;
			nameValuePairs.add(new BasicNameValuePair(name, value));
		}

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		}

		return httpPost;
	}

	static HttpRequestBase createRequest(int type, String url,
			List<Pair<String, String>> parameters,
			List<Pair<String, String>> headers) throws IOException {
		HttpRequestBase result;
		if (type == POST) {
			result = newPostHttpRequest(url, parameters, headers);
		} else if (type == GET) {
			result = newGetHttpRequest(url, parameters, headers);
		} else {
			throw new IllegalArgumentException("Unknown type!");
		}
		return result;
	}

	public static String formatUrl(String url,
			List<Pair<String, String>> parameters) {
		StringBuilder result = new StringBuilder(url);
		int parameterCount = 0;
		if (parameters != null) {
			parameterCount = parameters.size();
		}
		for (int i = 0; i < parameterCount; ++i) {
			if (i == 0) {
				result.append("?");
			}
			String key = encode(parameters.get(i).first);
			String value = encode(parameters.get(i).second);

			result.append(key).append("=").append(value);

			if (i != parameterCount - 1) {
				result.append("&");
			}
		}
		return result.toString();
	}

	private static void addHeaders(HttpRequest res,
			List<Pair<String, String>> headers) {
		for (Pair<String, String> header : headers) {
			res.addHeader(header.first, header.second);		
		}
	}
}
