/*
 * Sends the app's requests to the service's mobile endpoints as HTTP GETs and turns the replies
 * into domain objects. Most methods follow one path: build a query string, send it on the shared
 * AsyncHttpClient, then on success hide the loading alert and pass the reply, parsed by
 * parseResponse with an endpoint-specific extractor, to the caller's HttpResponseInterface; on
 * failure they hide the alert and call onFail. enableCookies puts a persistent cookie store and a
 * TLS socket factory on that client, so calls made after it carry the same cookies.
 * fetchMedicalCenterIntervals takes a second route through the HttpUtils given to setHttp,
 * building a SimpleRequest that reports to Receivers and can be cancelled.
 */
package ru.belsania.plus.exchange.interaction;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

import ru.belsania.plus.UIMain;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.domain.RegistrationAdditionalFields;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.response.AdditionalFieldsResponse;
import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.exchange.ExchangeClientFacade;
import ru.belsania.plus.exchange.domain.request.CategoriesRequest;
import ru.belsania.plus.exchange.domain.request.CategoryRequest;
import ru.belsania.plus.exchange.domain.request.TestDetailRequest;
import ru.belsania.plus.exchange.domain.request.VoteOrderRequest;
import ru.belsania.plus.exchange.domain.response.AddNewPatientResponseExtractor;
import ru.belsania.plus.exchange.domain.response.AdditionalFieldsResponseExtractor;
import ru.belsania.plus.exchange.domain.response.AgreementResponseExtractor;
import ru.belsania.plus.exchange.domain.response.AuthorizationResponseExtractor;
import ru.belsania.plus.exchange.domain.response.BaseResponseExtractor;
import ru.belsania.plus.exchange.domain.response.BasketResponseExtractor;
import ru.belsania.plus.exchange.domain.response.CategoriesResponseExtractor;
import ru.belsania.plus.exchange.domain.response.CategoryResponseExtractor;
import ru.belsania.plus.exchange.domain.response.CreateOrderResponseExtractor;
import ru.belsania.plus.exchange.domain.response.DataForMedicResponseExtractor;
import ru.belsania.plus.exchange.domain.response.DeliveryInfoResponseExtractor;
import ru.belsania.plus.exchange.domain.response.EditOrderResponseExtractor;
import ru.belsania.plus.exchange.domain.response.MedicalCenterIntervalsResponseExtractor;
import ru.belsania.plus.exchange.domain.response.MedicalCentersResponseExtractor;
import ru.belsania.plus.exchange.domain.response.OrderDetailResponseExtractor;
import ru.belsania.plus.exchange.domain.response.OrdersResponseExtractor;
import ru.belsania.plus.exchange.domain.response.PayOrderResponseExtractor;
import ru.belsania.plus.exchange.domain.response.PaymentResponseExtractor;
import ru.belsania.plus.exchange.domain.response.PrepareRulesResponseExtractor;
import ru.belsania.plus.exchange.domain.response.QuestionsResponseExtractor;
import ru.belsania.plus.exchange.domain.response.RegionsResponseExtractor;
import ru.belsania.plus.exchange.domain.response.RegistrationResponseExtractor;
import ru.belsania.plus.exchange.domain.response.SearchTestsResponseExtractor;
import ru.belsania.plus.exchange.domain.response.TestDetailResponseExtractor;
import ru.belsania.plus.exchange.domain.response.TimestampResponseExtractor;
import ru.belsania.plus.exchange.domain.response.VoteResponseExtractor;
import ru.belsania.plus.utils.Cancellable;
import ru.belsania.plus.utils.Pair;
import ru.belsania.plus.utils.Receiver;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.ServerUrls;
import ru.belsania.plus.utils.Translate;
import ru.belsania.plus.utils.TranslateList;
import ru.belsania.plus.utils.Translator;
import ru.belsania.plus.utils.http.ExchangeError;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.HttpUtils;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.http.SimpleRequest;
import ru.belsania.plus.utils.http.basic.UrlOutputData;
import ru.belsania.plus.view.common.AlertDialogCreator;

/**
 * Has only static members, so the client, parser prototype and HttpUtils are shared class-wide:
 * settings applied once by enableCookies or setHttp affect every later call from any screen.
 */
public class HttpOperations {
	
	private static final String TAG = "HttpOperations";
	
	public static final boolean ZIPPING_ENABLED = false;

    /**
     * Callback pair for the client-based methods. onSuccess gets whatever the chosen extractor
     * produced (null if parsing failed) or, for the session-saving calls, the raw reply string, so
     * implementations cast it. onFail is called when the client reports failure.
     */
    public interface HttpResponseInterface {
        public void onSuccess(Object response);
        public void onFail();
    }

    /**
     * Null until setHttp runs; read through http() and used only by fetchMedicalCenterIntervals.
     */
    private static HttpUtils _http;
    /**
     * One client serves every endpoint method and get(), so the cookie store and socket factory
     * set in enableCookies apply to all of them.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Not parsed into directly: parseResponse clones it for each reply, and the request builders
     * hand it to every SimpleRequest they create.
     */
    private static MainXmlInputData _parserPrototype = new MainXmlInputData();

    /**
     * Must be called before fetchMedicalCenterIntervals; until then http() returns null and the
     * execute call there fails with a NullPointerException.
     */
    public static void setHttp(HttpUtils http) {
        _http = http;
    }

    /**
     * The activity is the Context the persistent cookie store saves cookies through, so cookies
     * outlive a restart of the app. Calls made before this method runs go out without that store.
     */
    public static void enableCookies(Activity activity) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
        client.setCookieStore(myCookieStore);

        // Apache HttpClient's circular-redirect parameter; when true, a redirect chain may revisit
        // a URL it already visited instead of failing with a CircularRedirectException.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

        try {
            // load(null, null) initialises an empty store; a KeyStore that was fetched but never
            // loaded makes the factory's constructor throw KeyStoreException.
            KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            // This is the verifier that the createSocket override below calls after the TLS
            // handshake.
            sf.setHostnameVerifier(MySSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // The cookie store is already set before this block, so if any step here throws,
            // cookies still work and the client keeps its default SSL socket factory.
            client.setSSLSocketFactory(sf);
        } catch (Exception e) {}
    }

    /**
     * Apache's SSLSocketFactory subclass that produces its sockets from its own TLS SSLContext
     * instead of the one the superclass built from the key store.
     */
    public static class MySSLSocketFactory extends SSLSocketFactory{

        /**
         * Field initialisers run after super(truststore) returns and before the constructor body,
         * so the context exists by the time init is called; getInstance may throw
         * NoSuchAlgorithmException, which is why the constructor declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        /**
         * The key store goes to the superclass, while the sockets handed out by both createSocket
         * overrides come from sslContext.
         */
        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // platform default trust managers validate the server certificate chain
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // layers TLS over an already connected plain socket, as happens when a connection is
            // tunnelled through a proxy; the host name is checked as the superclass does
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // Throws an SSLException when the certificate does not match host, in which case the
            // socket is not returned to the caller.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket from the same context; connecting it, and any host
            // check on that route, are left to the caller.
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * The request's fields become query parameters through ExchangeClientFacade.serialize,
     * appended to the categories URL from ServerUrls. No loading alert is shown here, only hidden
     * on both outcomes, so one shown by the caller beforehand is dismissed when the reply arrives.
     */
    public static final void fetchCategories(final HttpResponseInterface responseHandler, final CategoriesRequest request) {

        UrlOutputData url = new UrlOutputData(ServerUrls.instance().categoriesListUrl());
        ExchangeClientFacade.serialize(url, request);

        // loopj delivers these callbacks through a Handler tied to the looper of the thread that
        // made the handler, so when the call starts on the UI thread, hiding the alert and the
        // caller's callback run there too.
        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	AlertDialogCreator.hideLoadingAlert();
                // parseResponse returns null when the reply cannot be parsed, so the caller's
                // onSuccess may receive null rather than a list.
                responseHandler.onSuccess(parseResponse(response, CategoriesResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Same flow as fetchCategories, but with the category URL from ServerUrls and
     * CategoryResponseExtractor for the reply.
     */
    public static final void fetchCategory(final HttpResponseInterface responseHandler, final CategoryRequest request) {

        UrlOutputData url = new UrlOutputData(ServerUrls.instance().categoryListUrl());
        ExchangeClientFacade.serialize(url, request);

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, CategoryResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * foreignTest is captured and used to build the extractor only when the reply arrives, so the
     * Test object passed in must still be the one meant for this reply at that moment.
     */
    public static final void fetchTestDetail(final HttpResponseInterface responseHandler, final TestDetailRequest request, final Test foreignTest) {

        UrlOutputData url = new UrlOutputData(ServerUrls.instance().testDetailUrl());
        ExchangeClientFacade.serialize(url, request);

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, TestDetailResponseExtractor.instance(foreignTest)));
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * The search text goes under the search parameter via UrlOutputData; the request URL and the
     * raw reply are both logged at debug level.
     */
    public static final void searchTests(final HttpResponseInterface responseHandler, final String searchString) {

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/test_search.php");
        url.serializeString(searchString, "search");
        
        Log.d(TAG, "searchTests url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	
            	Log.d(TAG, "searchTests response = "+ response);
            	
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, SearchTestsResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Takes no parameters; the reply is parsed by QuestionsResponseExtractor and the loading alert
     * is hidden but never shown here.
     */
    public static final void fetchQuestions(final HttpResponseInterface responseHandler) {

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/faq_list.php");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, QuestionsResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Same no-parameter flow as fetchQuestions against a separate endpoint, with the reply read by
     * TimestampResponseExtractor.
     */
    public static final void fetchQuestionsTimestamp(final HttpResponseInterface responseHandler) {

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/faq_date.php");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, TimestampResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Parameterless list request; the caller receives the RegionsResponseExtractor result, or null
     * on a parse error.
     */
    public static final void fetchRegions(final HttpResponseInterface responseHandler) {

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/region_list.php");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, RegionsResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Sends only region_id; fetchMedicalCentersForOrder uses the same extractor, so both hand the
     * caller the same result type.
     */
    public static final void fetchMedicalCenters(final HttpResponseInterface responseHandler, final int regionId) {

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/lpu_list.php");
        url.serializeInteger(regionId, "region_id");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, MedicalCentersResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Builds its query from an Order: region id, the joined test ids, the order date, and an adult
     * or child flag.
     */
    public static final void fetchMedicalCentersForOrder(final HttpResponseInterface responseHandler, final Order request) {
        // Joins test ids with commas, then drops the trailing comma: ids 12 and 7 give "12,7," and
        // then "12,7". order.tests must hold at least one test: with none the builder is empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        StringBuilder testsStringBuilder = new StringBuilder();
        for (Test t : request.tests) {
            testsStringBuilder.append(t.getTestId()).append(",");
        }
        final String tests = testsStringBuilder.substring(0, testsStringBuilder.length() - 1);

        // Day, month and four-digit year joined by dots: day 5 of month 3 becomes "05.03."
        // followed by the year.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/lpu_list2.php");
        url.serializeInteger(request.region.getId(), "region_id");

        url.serializeString(tests, "tests");
        url.serializeString(format.format(request.orderDate), "date");
        // The flag is inverted relative to the field: an adult order sends children=0, a child
        // order sends children=1.
        url.serializeString(request.isAdult ? "0" : "1", "children");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, MedicalCentersResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Same query as fetchMedicalCentersForOrder plus lpu_id, so the same rules hold for tests,
     * orderDate and region, and request.medicalCenter must also be set.
     */
    public static final void fetchMedicalCenterTimesForOrder(final HttpResponseInterface responseHandler, final Order request) {
        StringBuilder testsStringBuilder = new StringBuilder();
        for (Test t : request.tests) {
            testsStringBuilder.append(t.getTestId()).append(",");
        }
        final String tests = testsStringBuilder.substring(0, testsStringBuilder.length() - 1);

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/lpu_intervals.php");
        url.serializeInteger(request.region.getId(), "region_id");

        url.serializeString(tests, "tests");
        url.serializeString(format.format(request.orderDate), "date");
        url.serializeString(request.isAdult ? "0" : "1", "children");
        url.serializeInteger(request.medicalCenter.getId(), "lpu_id");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, MedicalCenterIntervalsResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });

    }

    /**
     * Unlike the fetch methods, the basket, session, promo-code and registration calls show the
     * loading alert themselves before sending, and the callbacks hide it.
     */
    public static void getBasket(final HttpResponseInterface responseHandler) {
        AlertDialogCreator.showLoadingAlert();

        String url = "https://service.example/mobile_app/basket_get.php";
        
        Log.d(TAG, "getBasket url = " + url);

        // No parameters are sent; the reply goes through BasketResponseExtractor, as with the add
        // and remove calls below.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                Log.d(TAG, "getBasket onSuccess = " + response);
                responseHandler.onSuccess(parseResponse(response, BasketResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    public static void addTestToBasket(final HttpResponseInterface responseHandler, final Test test) {
        AlertDialogCreator.showLoadingAlert();

        // The test id is concatenated straight into the query string rather than going through
        // UrlOutputData.
        String url = "https://service.example/mobile_app/basket_add.php?test_id=" + test.getTestId();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BasketResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Mirror of addTestToBasket against the delete endpoint, parsed with the same basket
     * extractor.
     */
    public static void removeTestFromBasket(final HttpResponseInterface responseHandler, final Test test) {
        AlertDialogCreator.showLoadingAlert();

        String url = "https://service.example/mobile_app/basket_delete.php?test_id=" + test.getTestId();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BasketResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Unlike the parsed calls, the raw reply string goes to onSuccess unchanged; the region id is
     * concatenated into the query.
     */
    public static void saveRegionIdToSession(final HttpResponseInterface responseHandler, final int regionId) {
        AlertDialogCreator.showLoadingAlert();

        String url = "https://service.example/mobile_app/session.php?action=save_region_id&region_id=" + regionId;

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Sends the centre's id as lpu_id; the reply string reaches the caller unparsed.
     */
    public static void saveMedicalCenterIdToSession(final HttpResponseInterface responseHandler, final MedicalCenter medicalCenter) {
        AlertDialogCreator.showLoadingAlert();

        String url = "https://service.example/mobile_app/session.php?action=save_lpu_id&lpu_id=" + medicalCenter.getId();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Sends the interval's id as interval_id and passes the raw reply string to onSuccess.
     */
    public static void saveMedicalCenterIntervalIdToSession(final HttpResponseInterface responseHandler, final MedicalCenterInterval interval) {
        AlertDialogCreator.showLoadingAlert();

        String url = "https://service.example/mobile_app/session.php?action=save_interval_id&interval_id=" + interval.getId();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * The date is formatted the same way as in the order queries; a null date makes format throw
     * before any request is sent.
     */
    public static void saveChooseOrderDate(final HttpResponseInterface responseHandler, final Date date) {
        AlertDialogCreator.showLoadingAlert();

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String url = "https://service.example/mobile_app/session.php?action=save_date_for_taking&date_for_taking=" + format.format(date);

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    public static void savePromoCode(final HttpResponseInterface responseHandler, final String promoCode) {
        AlertDialogCreator.showLoadingAlert();

        // the code is user input, so it is encoded before going into the query string
        String coupon = promoCode;
        // A null code skips encoding and stays null, and string concatenation then puts the four
        // letters null into the query.
        if (promoCode != null) {
            try {
                // Form-encodes the code, so a space becomes "+" and "AB 1" is sent as "AB+1". Java
                // requires every platform to support UTF-8, so the empty catch is not reached in
                // practice.
                coupon = URLEncoder.encode(promoCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {}
        }

        String url = "https://service.example/mobile_app/coupon_add.php?coupon_id=" + coupon;

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BaseResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Takes no input; the reply is read by BaseResponseExtractor.
     */
    public static void removePromoCode(final HttpResponseInterface responseHandler) {
        AlertDialogCreator.showLoadingAlert();

        String url = "https://service.example/mobile_app/coupon_delete.php";

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BaseResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Registers the order's patient with the service; the test list is optional, but when present
     * it must not be empty, for the same substring reason as in fetchMedicalCentersForOrder.
     */
    public static void registerUser(final Order order, final HttpResponseInterface responseHandler) {
        AlertDialogCreator.showLoadingAlert();

        String tests = null;
        if (order.tests != null) {
            StringBuilder testsStringBuilder = new StringBuilder();
            for (Test t : order.tests) {
                testsStringBuilder.append(t.getTestId()).append(",");
            }
            tests = testsStringBuilder.substring(0, testsStringBuilder.length() - 1);
        }

        // dobDate must be non-null, since format is called on it when the URL is sent below.
        Date dobDate = order.patient.dob;

        // The quoted parts are literal text, so day 5 of month 3 yields
        // "&birth_day=05&birth_month=03&birth_year=" followed by the four-digit year; the string
        // is appended raw to the serialized URL, bypassing UrlOutputData.
        SimpleDateFormat format = new SimpleDateFormat("'&birth_day='dd'&birth_month='MM'&birth_year='yyyy");

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/user_registration.php");
        url.serializeString(order.patient.surname, "last_name");
        url.serializeString(order.patient.name, "name");
        // equals is called on gender, so it must be non-null; a match with the fixed label sends M
        // and any other value sends F.
        url.serializeString(order.patient.gender.equals("Мужской") ? "M" : "F", "sex");
        url.serializeString(order.patient.email, "email");
        url.serializeString(order.patient.getMobile(), "phone");
        url.serializeString(order.patient.password, "pass");
        if (tests != null) {
            url.serializeString(tests, "tests");
        }
        // second_name is sent only when a patronymic is set; tests above follow the same rule.
        if (order.patient.patronymic != null) {
            url.serializeString(order.patient.patronymic, "second_name");
        }

        client.get(url.result() + format.format(dobDate), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, RegistrationResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Credentials go as query parameters; device_token is added only when UIMain.getRegId()
     * returns a value.
     */
    public static void login(String login, String password, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/user_auth.php");
        url.serializeString(login, "login");
        url.serializeString(password, "password");
        
        String regId = UIMain.getRegId();
        if(regId != null) {
            url.serializeString(regId, "device_token");
        }

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, AuthorizationResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Sends the same device token as login when one is known, so the parameters of the two calls
     * match.
     */
    public static void logout(final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/user_logout.php");
        
        String regId = UIMain.getRegId();
        if(regId != null) {
            url.serializeString(regId, "device_token");
        }

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BaseResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Same date-of-birth tail and gender rule as registerUser, but without email, password or
     * tests, and the phone here is optional.
     */
    public static void addUser(Patient patient, final HttpResponseInterface responseHandler) {
        Date dobDate = patient.dob;

        SimpleDateFormat format = new SimpleDateFormat("'&birth_day='dd'&birth_month='MM'&birth_year='yyyy");

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/user_add_new_member.php");
        url.serializeString(patient.surname, "last_name");
        url.serializeString(patient.name, "name");
        url.serializeString(patient.gender.equals("Мужской") ? "M" : "F", "sex");
        if (patient.getMobile() != null) {
            url.serializeString(patient.getMobile(), "phone");
        }
        if (patient.patronymic != null) {
            url.serializeString(patient.patronymic, "second_name");
        }

        client.get(url.result() + format.format(dobDate), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, AddNewPatientResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * order.tests is joined without a null check, so it must be non-null and non-empty.
     * additional_user_id is sent only when a patient is given and Patient.equals judges it
     * different from the order's own patient.
     */
    public static void getAdditionalFields(Order order, Patient patient, final HttpResponseInterface responseHandler) {
        StringBuilder testsStringBuilder = new StringBuilder();
        for (Test t : order.tests) {
            testsStringBuilder.append(t.getTestId()).append(",");
        }
        final String tests = testsStringBuilder.substring(0, testsStringBuilder.length() - 1);

        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/user_get_add_fields.php");

        url.serializeString(tests, "tests");
        if (patient != null) {
            if (!patient.equals(order.patient)) {
                url.serializeInteger(patient.id, "additional_user_id");
            }
        }

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, AdditionalFieldsResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Each value is sent only when the matching flag in fieldsResponse is set, so fields the
     * server did not ask for are left out of the query.
     */
    public static void saveAdditionalFields(RegistrationAdditionalFields additionalFields, Patient patient, AdditionalFieldsResponse fieldsResponse, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/user_save_add_fields.php");

        if (fieldsResponse.phase) {
            // additionalFields.phase is an index into CyclePhase.values(); it must be between 0
            // and the constant count minus 1, or this throws ArrayIndexOutOfBoundsException.
            url.serializeString(RegistrationAdditionalFields.CyclePhase.values()[additionalFields.phase].serverRepresentation, "cikl_faze");
        }
        if (fieldsResponse.term) {
            url.serializeInteger(additionalFields.pregnancyTerm, "srok_berem");
        }
        if (fieldsResponse.height) {
            url.serializeInteger(additionalFields.height, "rost_req");
        }
        if (fieldsResponse.weight) {
            url.serializeInteger(additionalFields.weight, "ves_req");
        }
        if (fieldsResponse.diures) {
            url.serializeInteger(additionalFields.diures, "diurez_req");
        }


        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BaseResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Parameterless request whose reply is parsed by AgreementResponseExtractor.
     */
    public static void getAgreement(final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/agreement.php");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, AgreementResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * The DeliveryInfoResponse produced here is the kind of object saveDeliveryInfo takes back.
     */
    public static void getDeliveryInfo(final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/deliveries_get.php");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, DeliveryInfoResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Booleans are encoded as 1 or 0: email and additional email turned on and incomplete results
     * off send by_email=1, by_email2=1 and send_incomplete_result=0.
     */
    public static void saveDeliveryInfo(final DeliveryInfoResponse response, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/deliveries_save_and_get_order_data.php");

        url.serializeInteger(response.currentSelectedCopy().id, "id_delivery");
        url.serializeInteger(response.email.isTurnedOn ? 1 : 0, "by_email");
        url.serializeInteger(response.additionalEmail.isTurnedOn ? 1 : 0, "by_email2");
        // email2 is sent only when the additional address is turned on, so a stored address is
        // dropped while it is off.
        if (response.additionalEmail.isTurnedOn) {
            url.serializeString(response.additionalEmail.email, "email2");
        }
        url.serializeInteger(!response.sendIncompleteResult?0:1, "send_incomplete_result");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String body) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(body, BaseResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Sends no parameters; the order is built from whatever the service holds for this client.
     */
    public static void createOrder(final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/order_create.php");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, CreateOrderResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * The order id goes as order_id and the reply is read by PayOrderResponseExtractor.
     */
    public static void payOrder(int orderId, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/order_pay.php");
        url.serializeInteger(orderId, "order_id");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, PayOrderResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Logs the URL and the raw reply at debug level around the usual parse step.
     */
    public static void fetchOrdersList(final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/orders_list.php");
        
        Log.d(TAG, "fetchOrdersList url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	Log.d(TAG, "fetchOrdersList response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, OrdersResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Same logging pattern as fetchOrdersList, with order_id added to the query.
     */
    public static void fetchOrderDetails(int orderId, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/order_data.php");
        url.serializeInteger(orderId, "order_id");
        
        Log.d(TAG, "fetchOrderDetails url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	Log.d(TAG, "fetchOrderDetails response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, OrderDetailResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * email and message travel as query parameters email and msg; the reply is read by the base
     * extractor.
     */
    public static void sendFeedback(String email, String message, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/send_support_form.php");
        url.serializeString(email, "email");
        url.serializeString(message, "msg");

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, BaseResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Sends order_id and logs both the URL and the reply before parsing them with
     * DataForMedicResponseExtractor.
     */
    public static void fetchDataForMedic(int orderId, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/data_for_medic.php");
        url.serializeInteger(orderId, "order_id");
        
        Log.d(TAG, "fetchDataForMedic url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	
            	Log.d(TAG, "fetchDataForMedic response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, DataForMedicResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * The action is sent by its serverRepresentation and also picks the extractor when the reply
     * arrives, so it is captured as final.
     */
    public static void editOrder(int orderId, final Order.OrderEditAction action, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/order_change.php");
        url.serializeInteger(orderId, "order_id");
        url.serializeString(action.serverRepresentation, "action");
        
        Log.d(TAG, "editOrder url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	
            	Log.d(TAG, "editOrder response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                // REPLAY_ORDER and EDIT_ORDER replies go through EditOrderResponseExtractor; every
                // other action is read by BaseResponseExtractor.
                switch(action) {
                    case REPLAY_ORDER:
                    case EDIT_ORDER:
                        responseHandler.onSuccess(parseResponse(response, EditOrderResponseExtractor.instance()));
                        break;
                    default:
                        responseHandler.onSuccess(parseResponse(response, BaseResponseExtractor.instance()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * Sends order_id and parses the reply with PrepareRulesResponseExtractor, logging URL and
     * reply at debug level.
     */
    public static void fetchPrepareRules(int orderId, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/prepare_rules.php");
        url.serializeInteger(orderId, "order_id");
        
        Log.d(TAG, "fetchPrepareRules url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	
            	Log.d(TAG, "fetchPrepareRules response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, PrepareRulesResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    /**
     * The whole URL comes from the caller, so no parameters are added here; the reply is read by
     * PaymentResponseExtractor.
     */
    public static void checkPaymentStatus(String url, final HttpResponseInterface responseHandler) {
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	
            	Log.d(TAG, "checkPaymentStatus response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, PaymentResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }

    public static void voteOrder(VoteOrderRequest orderRequest, final HttpResponseInterface responseHandler) {
        UrlOutputData url = new UrlOutputData("https://service.example/mobile_app/vote.php");
        url.serializeInteger(orderRequest.orderId, "order_id");
        url.serializeString(orderRequest.action.serverRepresentation, "action");

        // SAVE_ANSWER adds the question id, the answer and, only when non-null and non-empty, the
        // attachment; SAVE_DISCOUNT adds the discount id; any other action sends just order_id and
        // action.
        switch (orderRequest.action) {
            case SAVE_ANSWER:
                url.serializeInteger(orderRequest.questionId, "id_question");
                url.serializeString(orderRequest.answer, "answer");
                if (orderRequest.attach != null) {
                    if (orderRequest.attach.length() > 0) {
                        url.serializeString(orderRequest.attach, "attach");
                    }
                }
                break;
            case SAVE_DISCOUNT:
                url.serializeInteger(orderRequest.discountId, "id_discount");
                break;
        }
        
        Log.d(TAG, "voteOrder url = " + url.result());

        client.get(url.result(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
            	
            	Log.d(TAG, "voteOrder response = "+ response);
            	
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onSuccess(parseResponse(response, VoteResponseExtractor.instance()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                AlertDialogCreator.hideLoadingAlert();
                responseHandler.onFail();
            }
        });
    }


    /**
     * Unlike the other endpoint methods, this one goes through HttpUtils rather than the shared
     * client: it builds an unauthenticated GET and returns a Cancellable. setHttp must have run
     * first.
     */
    public static Cancellable fetchMedicalCenterIntervals(String url, Receiver<List<MedicalCenterInterval>> receiver, Receiver<ExchangeError> errorReceiver) {
        return http().execute(
            requestData(
                url,
                MedicalCenterIntervalsResponseExtractor.instance(),
                receiver,
                errorReceiver,
                SimpleRequest.AUTHORIZATION_TYPE.NONE
            )
        );
    }

    /**
     * Gives callers the shared client directly, so their requests carry the same cookies and
     * socket factory as the built-in endpoints.
     */
    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }
    
    private static HttpUtils http() {
        return _http;
    }

    private static<From, To> TranslateList<From, To> 
    translateReceivedList(Translator<From, To> translator, Receiver<List<To>> receiver) {
        return 
            new TranslateList<From, To>(translator, receiver);
    }

    private static<From, To> Translate<From, To> 
    translateReceived(Translator<From, To> translator, Receiver<To> receiver) {
        return 
            new Translate<From, To>(translator, receiver);
    }

    /**
     * differs from requestPostData only in the first constructor argument, GET here and POST there, and
     * in having no body parameters
     */
    private static<T> SimpleRequest<T>
    requestData(String url, Extractor<T> extractor, Receiver<T> receiver, Receiver<ExchangeError> errorReceiver, SimpleRequest.AUTHORIZATION_TYPE type) {

        // Uses the shared parser prototype, so replies are parsed with the same InputData kind as
        // parseResponse uses.
        return
            new SimpleRequest<T>(HttpUtils.GET, url, _parserPrototype, extractor, receiver, errorReceiver, type);
    }

    /**
     * Same as the String overload, but takes the URL builder and logs the final URL at info level
     * first.
     */
    private static<T> SimpleRequest<T>
    requestData(UrlOutputData url, Extractor<T> extractor, Receiver<T> receiver, Receiver<ExchangeError> errorReceiver, SimpleRequest.AUTHORIZATION_TYPE type) {
        
    	Log.i(TAG, "request url = " + url.result());
        
    	return new SimpleRequest<T>(HttpUtils.GET, url.result(), _parserPrototype, extractor, receiver, errorReceiver, type);
    }

    private static<T> SimpleRequest<T>
    requestPostData(UrlOutputData url, Extractor<T> extractor, Receiver<T> receiver, Receiver<ExchangeError> errorReceiver, List<Pair<String, String>> postParameters, SimpleRequest.AUTHORIZATION_TYPE type) {

        // The POST parameters are added to the request's parameter list after construction;
        // postParameters must be non-null, since addAll is called on it.
        SimpleRequest<T> request = new SimpleRequest<T>(HttpUtils.POST, url.result(), _parserPrototype, extractor, receiver, errorReceiver, type);
        request.parameters().addAll(postParameters);
        return request;
    }

    /**
     * Resources.instance().activity() must be non-null. With no active network
     * getActiveNetworkInfo returns null and the result is false; a network that is still
     * connecting already counts as online.
     */
    public static boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager)Resources.instance().activity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Each reply gets its own InputData cloned from the prototype, so parses do not share state.
     * An InputDataException is logged and null returned; any other exception thrown by the
     * extractor propagates to the callback.
     */
    private static Object parseResponse(String responseEntity, Extractor extractor) {
        Object result = null;
        try {
            InputData input = _parserPrototype.cloneFor(responseEntity);
            // InputData.TOPLEVEL marks the root of the reply as the place the extractor starts
            // reading.
            result = extractor.extract(input, InputData.TOPLEVEL);
        } catch (InputDataException e) {
            Log.e("SimpleRequest", "Procotol error: " + e.toString());
        }
        return result;
    }
}
