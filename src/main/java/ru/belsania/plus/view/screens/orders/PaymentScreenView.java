/*
 * Shows a payment page in an embedded WebView and watches its links for the payment result
 * address. A result address that carries a failure description shows an error at once. Any other
 * result address is sent to the server to confirm the payment, and the answer decides between a
 * success dialog and a failure dialog. Both dialogs end by loading the order with
 * requestOrderDetails and opening it on top of the account screen. After a success the order also
 * opens on its own after a short delay if OK is not pressed, using the Runnable and Handler fields
 * that showSuccessDialog fills.
 */
package ru.belsania.plus.view.screens.orders;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.response.PaymentResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.account.AccountScreen;
import ru.belsania.plus.view.screens.account.OrderScreen;

public class PaymentScreenView implements AppView {
	private Resources mResources = Resources.instance();
	private Controller mController;
	private View mView;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set only in showSuccessDialog: the timed task that dismisses the success dialog and opens
	 * the order. The OK button cancels it through this handler and then runs it directly.
	 */
	private Runnable mRunnableRequestOrder;
	private Handler mHandler;

	/**
	 * Supplies the address of the payment page, which is loaded once when the view is built.
	 */
	public interface Controller {
		String url();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public PaymentScreenView(final Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_payment);
		mProgressBar = (ProgressBar) mView
				.findViewById(R.id.payment_progressbar);
		mWebView = (WebView) mView.findViewById(R.id.payment_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl(mController.url());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("pay_result.php")) {
					// A failure description in the result address means the payment failed, and no
					// server check is made.
					if (url.contains("pg_failure_description")) {
						Uri uri = Uri.parse(url);
						String orderId = uri.getQueryParameter("pg_order_id");
						String error = uri
								.getQueryParameter("pg_failure_description");
						if (error != null && error.length() > 0) {
							// Plus signs in the description become spaces, so "Card+declined" is
							// shown as "Card declined". A missing or empty description falls back
							// to a default message.
							error = error.replace("+", " ");
						} else {
							error = mResources
									.string(R.string.payment_error_default);
						}

						if (orderId != null && orderId.length() > 0) {
							// The order id from the address must parse as an int. If it is not a
							// number, the catch block shows the message without a dialog and goes
							// back to the account screen.
							try
							{
								showErrorDialog(error, Integer.parseInt(orderId));
							}
							catch (Exception ex)
							{
								AlertDialogCreator.showAlertWithMessage(error);
								NavigationManager.instance().reset();
								NavigationManager.instance().forward(
										new AccountScreen());
							}
						} else {
							AlertDialogCreator.showAlertWithMessage(error);
							// With no order id there is no order to open, so history is cleared
							// and the account screen is shown.
							NavigationManager.instance().reset();
							NavigationManager.instance()
									.forward(new AccountScreen());
						}

					} else {
						// No failure description, so the result address is sent to the server to
						// confirm the payment. Status "ok" shows success for the order id returned
						// by the server. Any other answer, including a null response, shows a
						// failure for the order id read from the address.
						final String requestUrl = url;
						SyncBackgroundOperation backgroundOperation = new SyncBackgroundOperation() {

							@Override
							public void doPerform() {
								HttpOperations.checkPaymentStatus(requestUrl,
										new HttpOperations.HttpResponseInterface() {

											@Override
											public void onSuccess(Object object) {
												PaymentResponse response = (PaymentResponse) object;
												if (response != null
														&& response.status != null
														&& response.status
																.equals("ok")) {
													showSuccessDialog(response.orderId);

												} else {
													showErrorDialog(
															mResources
																	.string(R.string.payment_fail),
															Integer.parseInt(Uri.parse(requestUrl).getQueryParameter("pg_order_id")));
												}
											}

											@Override
											public void onFail() {
												// On a network failure only the generic server error
												// is shown, and the WebView stays on the current
												// page.
												AlertDialogCreator.showServerError();
											}
										});
							}
						};
						backgroundOperation.perform();
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar stays visible from the start of each page load until
				// onPageFinished hides it.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

		});

		// The "my orders" button drops the navigation history and makes the account screen the
		// only entry.
		new LogoBar(mView, R.id.top_bar_frame)
				.withLogo(R.string.navbar_title_payment)
				.withRightButton(
						mResources.string(R.string.navbar_button_my_orders),
						new Runnable() {

							@Override
							public void run() {
								NavigationManager.instance().reset();
								NavigationManager.instance().forward(
										new AccountScreen());
							}
						});
		new NavigationBar(mView, R.id.bottom_bar_frame);
	}

	@Override
	public View view() {
		return mView;
	}

	/**
	 * Loads the order from the server in the background. On success it rebuilds navigation as the
	 * account screen with the order screen on top, so going back from the order lands on the
	 * account list. On failure only a server error is shown.
	 */
	public void requestOrderDetails(final int orderId) {
		SyncBackgroundOperation backgroundOperation = new SyncBackgroundOperation() {
			@Override
			public void doPerform() {
				HttpOperations.fetchOrderDetails(orderId,
						new HttpOperations.HttpResponseInterface() {

							@Override
							public void onSuccess(Object object) {
								Order order = (Order) object;
								NavigationManager.instance().reset();
								NavigationManager.instance().forward(
										new AccountScreen());
								NavigationManager.instance().forward(
										new OrderScreen(order));
							}

							@Override
							public void onFail() {
								AlertDialogCreator.showServerError();
							}

						});
			}

		};

		backgroundOperation.perform();
	}

	/**
	 * The dialog cannot be cancelled, so pressing OK is the only way to close it, and OK always
	 * goes on to open order orderId.
	 */
	private void showErrorDialog(String errorMessage, final int orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mResources.activity());
		builder.setTitle(R.string.payment_fail_title)
				.setMessage(errorMessage)
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(false)
				.setPositiveButton(R.string.ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								requestOrderDetails(orderId);
							}

						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The success dialog cannot be cancelled. It closes either when OK is pressed or when the
	 * delayed task fires, and both paths open the same order through requestOrderDetails.
	 */
	private void showSuccessDialog(final int orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mResources.activity());
		builder.setMessage(
				mResources.string(R.string.payment_success, orderId))
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(false)
				.setPositiveButton(R.string.ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The pending task is removed before it is run by hand, so the
								// order is requested only once and not again when the delay runs
								// out.
								mHandler.removeCallbacks(mRunnableRequestOrder);
						        mRunnableRequestOrder.run();
							}

						});

		final AlertDialog alert = builder.create();
		alert.show();
		// Opens the order automatically if the user does not press OK in time
		mRunnableRequestOrder = new Runnable() {
            @Override
            public void run() {
                alert.dismiss();
								requestOrderDetails(orderId);
            }
        };
        mHandler = new Handler();
        // After 3000 ms the task dismisses the dialog and requests the order, unless OK has
        // removed it first.
        mHandler.postDelayed(mRunnableRequestOrder, 3000);

	}
}
