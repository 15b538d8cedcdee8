/*
 * Runs the app's single activity. onCreate sets up the shared singletons, wires the main frame
 * into NavigationManager, starts GCM registration on a background thread and pushes StartupScreen.
 * Once the splash calls initAnimatedViewSwitcher, navigation switches to the animated switcher
 * over both frames, and any push that launched the app runs then. Pushes that arrive later come
 * through onNewIntent and run at once. The back key tries NavigationManager, then the tablet
 * categories stack, then finishes. onResume and onStop are relayed to NavigationManager, and pause
 * and resume flip GcmIntentService.isBackground.
 */
package ru.belsania.plus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ViewSwitcher;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.navigation.NavigationTabTracker;
import ru.belsania.plus.utils.PlatformInfo;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.concurrency.CTHandler;
import ru.belsania.plus.utils.navigation.CloseKeyboardOnSwitch;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.AnimateViewSwitcher;
import ru.belsania.plus.utils.navigation.basic.BlockInputWhileSwichting;
import ru.belsania.plus.utils.navigation.basic.DefaultViewSwitcher;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.categories.CategoriesTabletScreen;
import ru.belsania.plus.view.screens.settings.SettingsScreen;
import ru.belsania.plus.view.startup.StartupScreen;

/**
 * The only activity: it holds the navigation frames and starts with the splash.
 */
public class UIMain extends FragmentActivity {

    private static final String SENDER_ID = "belsania-plus";

    /**
     * Null until a background registration succeeds; a failed attempt leaves the previous value.
     * Being static, it outlives the activity and is read through getRegId.
     */
    private static String sRegId;

    /**
     * During the splash only mMainFrame backs the default switcher; mModalFrame is used only after
     * initAnimatedViewSwitcher.
     */
    private ViewSwitcher mMainFrame;
    private ViewSwitcher mModalFrame;

    /**
     * NavigationManager keeps its listeners weakly, so the activity holds them.
     */
    private CloseKeyboardOnSwitch mCloseKeyboard;
    private BlockInputWhileSwichting mBlockInput;

    /**
     * Extras of the push that opened the app; run once the root screen is shown.
     */
    private Bundle mPushExtras;

    public static String getRegId() {
        return sRegId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every start shows the splash and builds the screens anew, so the fragments of the screens
        // before (maps, date pickers) are not restored: the fragment manager could not rebuild them.
        super.onCreate(null);
        // These are set up before the first screen is pushed at the end of onCreate.
        Resources.instance().init(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        PlatformInfo.init(metrics.widthPixels, metrics.heightPixels, getApplication());
        CTHandler.init();
        AlertDialogCreator.init(this, null);
        HttpOperations.enableCookies(this);
        // ImageLoader is a process-wide singleton that outlives the activity, so a re-created
        // activity must not initialize it twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        setContentView(R.layout.main);
        mMainFrame = (ViewSwitcher) findViewById(R.id.main_view_switcher);
        mModalFrame = (ViewSwitcher) findViewById(R.id.modal_view_switcher);

        NavigationManager navigation = NavigationManager.instance();
        navigation.setDefaultSwitcher(new DefaultViewSwitcher(mMainFrame));
        mCloseKeyboard = new CloseKeyboardOnSwitch();
        mBlockInput = new BlockInputWhileSwichting(findViewById(R.id.block_input_view));
        navigation.subscribeWeak(NavigationTabTracker.instance());
        navigation.subscribeWeak(mCloseKeyboard);
        navigation.subscribeWeak(mBlockInput);

        // Only stored here; it runs after the root screen is shown.
        mPushExtras = pushExtras(getIntent());
        // GCM registration blocks on the network, so it runs on an AsyncTask thread.
        registerInBackground();
        navigation.forward(new StartupScreen());
    }

    /**
     * Called by the splash once the root screen is shown.
     */
    public void initAnimatedViewSwitcher() {
        // Replaces the plain switcher set in onCreate with one that animates over both the main
        // and the modal frame.
        NavigationManager.instance().setDefaultSwitcher(AnimateViewSwitcher.complexSwitcher(mMainFrame, mModalFrame));
        if (mPushExtras != null) {
            runPush(mPushExtras);
            // Clearing it makes the launch push run only once, even if this method is called
            // again.
            mPushExtras = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push that arrives while the activity exists runs at once instead of being stored in
        // mPushExtras.
        Bundle extras = pushExtras(intent);
        if (extras != null) {
            runPush(extras);
        }
    }

    private Bundle pushExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        // Only extras with a "type" key count as a push; any other launch gives null.
        return extras != null && extras.containsKey("type") ? extras : null;
    }

    private void runPush(Bundle extras) {
        Runnable push = GcmIntentService.getPushRunnable(extras);
        // A null runnable is skipped.
        if (push != null) {
            push.run();
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    sRegId = GoogleCloudMessaging.getInstance(getApplicationContext()).register(SENDER_ID);
                } catch (IOException e) {
                    // A failure is only logged and is not retried here.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back tries the navigation stack first, then the tablet categories stack, which needs
            // at least two entries, and finishes only when neither can go back.
            if (NavigationManager.instance().isBackPossible()) {
                NavigationManager.instance().back();
            } else if (CategoriesTabletScreen.mNavigationStack.size() >= 2) {
                CategoriesTabletScreen.goBack();
            } else {
                finish();
            }
            // The back key is always consumed, so the platform's default back handling never runs.
            return true;
        }
        // On tablets the menu key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && !Resources.instance().isTablet()) {
            NavigationManager.instance().forward(new SettingsScreen());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GcmIntentService.isBackground = false;
        NavigationManager.instance().notifyOnResume();
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the flag is already true while the activity is pausing.
        GcmIntentService.isBackground = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        NavigationManager.instance().notifyOnStop();
        super.onStop();
    }
}
