/*
 * Runs the app's main screen: one activity that swaps fragments in a single content frame (default
 * home, web module pages, settings, notification history, debug, payment) and reacts as payload,
 * assets and modules become ready. Readiness callbacks, onPayloadReady and onUserDataChanged all end in
 * handleStateChange, which enables the drawer only once everything is ready. Module pages call
 * back through the ModuleBridge methods to exit, navigate, show loading, start payments or share.
 * title and previousTitle form a one-level stack for overlay screens. Work requested by a
 * notification or cut short by a login redirect is parked in id fields and consumed once.
 */
package com.cyretra.essenzaapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyretra.essenzaapp.bridge.ModuleBridge;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.CommerceTransactionResult;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.models.core.PartnerClient;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItemType;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.ActionbarUtility;
import com.cyretra.essenzaapp.download.ActivityUtils;
import com.cyretra.essenzaapp.download.AnalyticsTracker;
import com.cyretra.essenzaapp.download.AppVersions;
import com.cyretra.essenzaapp.download.AssetExtractor;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.NotificationUtils;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.download.ToolbarColorizer;
import com.cyretra.essenzaapp.download.login.AuthHelper;
import com.cyretra.essenzaapp.listeners.ReadyListener;
import com.cyretra.essenzaapp.listeners.NavigationListener;
import com.cyretra.essenzaapp.location.LocationTracker;
import com.cyretra.essenzaapp.notifications.PushNotificationGcmRegistrationIntentService;
import com.cyretra.essenzaapp.support.errors.DetailedError;
import com.cyretra.essenzaapp.support.errors.PayloadReadyEvent;
import com.cyretra.essenzaapp.support.errors.SandboxLoadingEvent;
import com.cyretra.essenzaapp.support.errors.ErrorWrapper;
import com.cyretra.essenzaapp.support.retry.DeviceRefreshFailedEvent;
import com.cyretra.essenzaapp.support.retry.DeviceRefreshedEvent;
import com.cyretra.essenzaapp.support.timeout.TutorialReadyEvent;
import com.cyretra.essenzaapp.views.BraintreeCommerceTransactionFragment;
import com.cyretra.essenzaapp.views.CordovaModuleFragment;
import com.cyretra.essenzaapp.views.DebugFragment;
import com.cyretra.essenzaapp.views.HomeFragment;
import com.cyretra.essenzaapp.views.NavigationDrawerFragment;
import com.cyretra.essenzaapp.views.NotificationHistoryBadge;
import com.cyretra.essenzaapp.views.SettingsFragment;
import com.cyretra.essenzaapp.views.WalkthroughDialogFragment;
import com.cyretra.essenzaapp.views.WebViewRegistry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.integration.android.IntentIntegrator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import memberclicks.aira.org.R;

import org.apache.cordova.Config;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends EssenzaActivity
    implements ModuleBridge, NavigationDrawerFragment.NavigationDrawerCallbacks

{
    /**
     * Layout views and the drawer fragment, looked up once in onCreate; if onCreate returns early
     * for a non-root launcher start they stay unset. drawerContainer is the child view passed to
     * the drawerLayout calls in onBackPressed and the home-loading paths.
     */
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment navigationDrawer;
    private Toolbar toolbar;
    private View drawerContainer;

    /**
     * Taken from CordovaHost after CordovaHost.init(this); receives saved state, activity-result
     * request codes, activity results and every permission result except the location request.
     */
    private CordovaHost cordovaDelegate;

    /**
     * Set in onCreateOptionsMenu and null before then, which is why updateNotificationHistoryMenu
     * checks it first.
     */
    private Menu optionsMenu;
    /**
     * Current toolbar title, saved in onSaveInstanceState and read back in restoreState.
     */
    private CharSequence title;
    /**
     * Title to return to when an overlay screen (settings, debug, notification history, payment)
     * closes; backFromOtherFragment copies it into title and clears it, so only one level is
     * remembered.
     */
    private CharSequence previousTitle;

    /**
     * Gates the share and notification-history items in onPrepareOptionsMenu; a failed payment
     * clears it and backFromOtherFragment sets it again.
     */
    private boolean mainMenuEnabled = true;
    /**
     * Set in onCreate so only the first onResume after creation runs the walkthrough check; it is
     * cleared right after.
     */
    private boolean walkthroughCheckPending = false;
    /**
     * Shared by the payload and sandbox error dialogs so only one of them is on screen; each
     * dialog's buttons clear it.
     */
    private boolean errorDialogShowing = false;
    /**
     * Makes registerListeners a no-op until unregisterListeners runs on pause.
     */
    private boolean listening = false;

    /**
     * Module id from a notification intent, held until handleStateChange finds the app ready.
     * Values <= 0 mean nothing pending; loadModuleFromNotificationIntentIfValid resets it to -1
     * before acting, so each id is used at most once.
     */
    private int notificationModuleId = -1;
    /**
     * Module the user asked for before being sent to login; read and reset to -1 when a module
     * exits in exitModule.
     */
    private int loginRedirectModuleId = -1;

    /**
     * Modules left through navigateToModule with addToBackStack, newest at index 0. Example: A
     * opens B, B opens C gives [B, A]; back opens B leaving [A], back again opens A leaving [],
     * and the next back goes home.
     */
    private ArrayList<PartnerClientModule> moduleBackStack = new ArrayList<>();

    /**
     * Registers the module and asset ready listeners with the application at most once per resume.
     */
    private void registerListeners()
    {
        if (listening) return;

        listening = true;
        getEssenzaApplication().setReadyListeners(new ModuleReadyListener(), new AssetsReadyListener());
    }

    /**
     * Null while PayloadRepository has no payload; most callers reach it only after isPayloadReady
     * has returned true.
     */
    private PartnerClient getPartnerClient()
    {
        MobileAppPayload payload = PayloadRepository.getPayload();
        return payload == null ? null : payload.getPartnerClient();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Undoes the registrations made in onResume so ready callbacks stop while paused.
        unregisterListeners();
    }

    private void unregisterListeners()
    {
        getEssenzaApplication().clearReadyListeners();
        EventBus.getDefault().unregister(this);
        // Cleared so the next onResume registers the listeners again.
        listening = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        checkPlayServices();
        // Listeners are registered before the readiness check below, so a payload already ready is
        // handled directly by onPayloadReady instead of waiting for a callback.
        registerListeners();

        if (PayloadRepository.isPayloadReady())
            onPayloadReady();

        EventBus.getDefault().register(this);
        refreshPayloadState();

        // Runs only on the first resume after onCreate; needsWalkthrough() itself stores a version
        // code, so it returns true at most once per stored preferences.
        if (walkthroughCheckPending)
        {
            if (needsWalkthrough())
                showWalkthroughDialog();

            walkthroughCheckPending = false;
        }
    }

    /**
     * Handles only notification-open intents: the action and the extra key are the same string,
     * the module id is parked in notificationModuleId for later, and the notification is cancelled
     * now. Null intents, other actions and missing extras change nothing.
     */
    private void processIntent(Intent intent)
    {
        if (intent == null)
        {
            Logger.verbose("Sample.MainActivity", "processIntent: intent null, exiting processIntent");
            return;
        }

        Logger.verbose("Sample.MainActivity", "processIntent: action: " + intent.getAction());

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("NOTIFICATION_INTENT_ACTION_OPEN_MODULE_KEY")) // from notification
        {
            if (intent.getExtras() == null)
            {
                Logger.verbose("Sample.MainActivity", "processIntent: extras are null, exiting processIntent");
                return;
            }

            // getInt yields 0 when the extra is absent, and 0 is treated as nothing pending
            // because later code ignores ids <= 0.
            notificationModuleId = intent.getExtras().getInt("NOTIFICATION_INTENT_ACTION_OPEN_MODULE_KEY");
            Logger.debug("Sample.MainActivity", "processIntent: intent is from notification, pcmid to open: " + notificationModuleId);

            int notificationId = intent.getExtras().getInt("NOTIFICATION_INTENT_NOTIFICATION_ID_KEY");
            Logger.debug("Sample.MainActivity", "processIntent: notificationId: " + notificationId);
            NotificationUtils.cancelNotification(notificationId, this);
            PayloadRepository.reportNotificationOpen(notificationId);
        }
        else
        {
            Logger.verbose("Sample.MainActivity", "processIntent: intent action is not one we care about, exiting processIntent.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The registration service is started only when checkPlayServices returns true.
        if (checkPlayServices())
            startService(new Intent(this, PushNotificationGcmRegistrationIntentService.class));

        // A launcher start while this activity is not the task root finishes this instance before
        // any setup, so none of the fields below are initialised in that case.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Logger.info("Sample.MainActivity", "Main Activity is not the root. Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        // Static helpers get this activity and loading starts before the layout is set;
        // FragmentUtility must know the activity before any fragment query.
        LocationTracker.setContext(this);
        AuthHelper.setContext(this);

        CordovaHost.init(this);
        cordovaDelegate = CordovaHost.getInstance();

        // Requests the walkthrough check on the first onResume.
        walkthroughCheckPending = true;
        AssetExtractor.init(this);
        PayloadRepository.ensureStarted();
        getEssenzaApplication().startSync();
        ActionbarUtility.setActivity(this);
        FragmentUtility.setMainActivity(this);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        drawerContainer = findViewById(R.id.navigation_drawer_container);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Toolbar and drawer need the views found above and must be ready before the first
        // fragment is shown.
        setupToolbar();
        setupNavigationDrawer();

        Config.init(this);

        // A fresh start loads home; a recreated activity keeps the fragments the system restored
        // and only rebinds titles and listeners.
        if (savedInstanceState == null)
            loadInitialFragment();
        else
            restoreState(savedInstanceState);

        // Done last; the id it may park is consumed later by handleStateChange, not here.
        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A notification tapped while the activity exists lands here; the module opens on the next
        // handleStateChange, not immediately.
        processIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only the two titles are stored by this class.
        outState.putCharSequence("Essenza.MainActivity.Title", title);
        outState.putCharSequence("Essenza.MainActivity.Previous.Title", previousTitle);
        cordovaDelegate.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * CordovaHost restores its state first. Pending fragment transactions are executed so the
     * restored home and commerce fragments can be found, then each gets a new listener bound to
     * this activity instance.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        cordovaDelegate.restoreInstanceState(savedInstanceState);
        title = savedInstanceState.getCharSequence("Essenza.MainActivity.Title");
        previousTitle = savedInstanceState.getCharSequence("Essenza.MainActivity.Previous.Title");
        setTitle(title);

        FragmentUtility.executePendingTransactions();

        HomeFragment homeFragment = FragmentUtility.getHomeFragment();

        if (homeFragment != null)
            homeFragment.setNavigationListener(new NavigationItemListener());

        BraintreeCommerceTransactionFragment commerceFragment = FragmentUtility.getCommerceTransactionView();
        if (commerceFragment != null)
            commerceFragment.setListener(new CommerceTransactionListener());
    }

    private void loadInitialFragment()
    {
        // Starts a payload refresh if PayloadRepository considers it stale; loadHome falls back to
        // the default home while no payload is ready.
        PayloadRepository.refreshPayloadIfStale();
        loadHomeFragment();
    }

    /**
     * Returns true only when TutorialReadyEvent.tutorialReady is set and no version code has been stored.
     * Example: first call finds -1, stores the current version code with commit and returns true;
     * every later call finds the stored code and returns false.
     */
    private boolean needsWalkthrough()
    {
        boolean needsWalkthrough = false;

        if (TutorialReadyEvent.tutorialReady)
        {
            SharedPreferences preferences = getWalkthroughPreferences();
            String sharedPrefsKey = "Saved_Walkthrough_Version_Code";
            int savedVersionCode = preferences.getInt(sharedPrefsKey, -1);

            if (savedVersionCode == -1) // code not found, save and show walkthroughs
            {
                int currentVersionCode = AppVersions.getVersionCode(this);
                Logger.debug("Sample.MainActivity", String.format("In needsWalkthrough, code not found, saving in preferences and showing walkthroughs! Current version code: %d", currentVersionCode));
                getWalkthroughPreferences().edit().putInt(sharedPrefsKey, currentVersionCode).commit();
                needsWalkthrough = true;
            }
            else // found a previous code, don't show walkthroughs
            {
                Logger.debug("Sample.MainActivity", String.format("In needsWalkthrough, found a previous code, not showing walkthroughs. Code found: %s", savedVersionCode));
            }
        }

        return needsWalkthrough;
    }

    private void showWalkthroughDialog()
    {
        new WalkthroughDialogFragment().show(getSupportFragmentManager(), "Walkthrough_Dialog_Fragment");
    }

    /**
     * Returns true only when the availability check gives 0; any other result returns false, and
     * one branch also finishes the activity.
     */
    private boolean checkPlayServices()
    {
        boolean returnValue = false;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS)
        {
            if (googleAPI.isUserResolvableError(result))
            {
                // With analytics disabled only a warning is logged and no dialog is shown.
                if (! AppConfig.analyticsEnabled)
                    Logger.warn("Sample.MainActivity", "Google play services are not there but they are not required (emulator) so exiting before showing the google error dialog!");
                else
                    googleAPI.getErrorDialog(this, result, 9000).show();
            }
            else
            {
                Logger.warn("Sample.MainActivity", "This device is not supported.");
                finish();
            }
        }
        else
        {
            returnValue = true;
        }

        return returnValue;
    }

    private SharedPreferences getWalkthroughPreferences()
    {
        // Mode 0 is private, so the walkthrough marker lives in this activity's own preferences
        // file.
        return getPreferences(MODE_PRIVATE);
    }

    private void setupToolbar()
    {
        setSupportActionBar(toolbar);
        ActionbarUtility.setStatusBarColor(drawerLayout);
    }

    private void setupNavigationDrawer()
    {
        navigationDrawer.setUp(drawerContainer, drawerLayout, toolbar);
    }

    /**
     * Reloads the home fragment's modules when it is showing, then the drawer items, so both list
     * the same modules.
     */
    private void refreshNavigationDrawer()
    {
        if (FragmentUtility.isHomeFragment())
            FragmentUtility.getHomeFragment().reloadModules();

        navigationDrawer.loadNavigationItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Kept for later styling and badge updates.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        updateToolbarAndMenu();

        return super.onCreateOptionsMenu(menu);
    }

    private void setMainMenuEnabled(boolean mainMenuEnabled)
    {
        this.mainMenuEnabled = mainMenuEnabled;
        // Makes onPrepareOptionsMenu run again with the new flag.
        invalidateOptionsMenu();
    }

    private void updateNotificationHistoryMenu()
    {
        if (optionsMenu == null)
            return;

        // Needs the menu, a ready payload and a notification-history module; otherwise the badge
        // is left as it is.
        if (PayloadRepository.isPayloadReady() && getPartnerClient() != null && getPartnerClient().hasNotificationHistoryPartnerClientModule())
            NotificationHistoryBadge.updateBadge(optionsMenu);
    }

    /**
     * Asks PayloadRepository to refresh the device and redraws the menu.
     */
    private void refreshPayloadState()
    {
        PayloadRepository.refreshDevice();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Assets must be ready as well as the payload before either item can show.
        boolean drawerOpen = drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
        boolean isTopLevelFragment = FragmentUtility.isTopLevelFragment();
        boolean payloadAndAssetsReady = PayloadRepository.isPayloadReady() && getEssenzaApplication().areAllAssetsReady();

        Logger.debug("Sample.MainActivity", String.format("In onPrepareOptionsMenu, drawerOpen: %s, current fragment: %s, mainMenuEnabled: %s", drawerOpen, FragmentUtility.getCurrentFragmentTag(), mainMenuEnabled));
        // Share shows only when the main menu is enabled, drawerOpen is false, the current
        // fragment is not a top-level one and payload plus assets are ready. Notification history
        // additionally needs a runnable notification-history module; && stops before
        // getPartnerClient() is used when the payload is not ready.
        menu.findItem(R.id.action_share).setVisible(mainMenuEnabled && ! drawerOpen && ! isTopLevelFragment && payloadAndAssetsReady);
        menu.findItem(R.id.action_notification_history).setVisible(
                mainMenuEnabled && ! drawerOpen && ! isTopLevelFragment && payloadAndAssetsReady && getPartnerClient().hasNotificationHistoryPartnerClientModule() && ModuleRepository.isModuleRunnable(getPartnerClient().getNotificationHistoryPartnerClientModule().getModuleID()));
        updateNotificationHistoryMenu();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The keyboard is hidden before any menu action; unknown items go to the superclass
        // unchanged.
        ActivityUtils.hideKeyboard(this);

        switch (item.getItemId())
        {
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_notification_history:
                openNotificationHistory();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the about text, adds the device id when ready, a sandbox line when the partner
     * changed and the roles one per line. A long press on the message flips NavigationItem's
     * debug-view flag and rebuilds the drawer; returning false leaves the long click unconsumed.
     */
    private void showAboutDialog()
    {
        String message = getString(R.string.about_dialog_message, DateTime.now().getYear(), AppVersions.getVersionName(this) + "r");

        if (PayloadRepository.isPayloadReady())
            message += "\n" + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString();

        if (PayloadRepository.isPartnerChanged())
            message += "\nSandbox Mode";

        // Example: roles "Member, Admin" become "Member" and "Admin" on separate lines.
        message += "\n" + getEssenzaApplication().getCurrentUser().getRolesString().replace(", ", "\n");

        AlertDialog dialog = showAlertDialog(getString(R.string.about_dialog_title), message);
        // Uses the dialog returned by showAlertDialog to shrink and left-align the message that
        // helper centred.
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.LEFT);
        messageView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                NavigationItem.setEnableDebugView(!NavigationItem.isEnableDebugView());
                Logger.debug("Sample.MainActivity", String.format("Long press on the about text - debug view enabled: %s", NavigationItem.isEnableDebugView()));
                Toast.makeText(MainActivity.this, NavigationItem.isEnableDebugView() ? "Enabled" : "Disabled", Toast.LENGTH_SHORT).show();
                refreshNavigationDrawer();
                return false;
            }
        });
    }

    /**
     * Defaults to the payload's share text. On a module or notification history page the page URL from
     * WebViewRegistry is shared under the title "Share..." instead; a null or empty URL keeps the
     * default text and title.
     */
    private void shareApp()
    {
        String title = getString(R.string.share_title);
        String defaultShareText = PayloadRepository.getPayload().getAppSettings().getDefaultShareText();
        String shareText = defaultShareText;

        if (FragmentUtility.isModuleOrNotificationFragment())
        {
            shareText = WebViewRegistry.getPageUrl(FragmentUtility.getModuleFragment().getPartnerClientModule().getID());

            if (shareText == null || shareText.isEmpty())
                shareText = defaultShareText;
            else
                title = "Share...";
        }

        shareText(title, shareText);
    }

    /**
     * Plain-text ACTION_SEND; the system chooser picks the target.
     */
    private void shareText(String title, String text)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * imagePath is parsed as given into the EXTRA_STREAM Uri, with the caption as the text extra.
     */
    private void sharePhoto(String imagePath, String caption)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, caption);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        sendIntent.setType("image/*");
        startActivity(Intent.createChooser(sendIntent, "Share photo with..."));
    }

    /**
     * Requests a new payload and shows home in a loading state with the drawer disabled;
     * handleStateChange enables the drawer again once everything is ready.
     */
    private void reloadPayload()
    {
        PayloadRepository.requestPayload();
        refreshHomeFragment();
    }

    /**
     * Home shows a loading state with drawer and menu disabled while the application logs out; the
     * Runnable passed to logout undoes both when it runs.
     */
    private void logout()
    {
        if (! FragmentUtility.isHomeFragment())
            loadDefaultHomeFragment();

        FragmentUtility.getHomeFragment().setLoadingState(true, getEssenzaApplication().getCurrentUser());
        navigationDrawer.setDrawerEnabled(false);
        invalidateOptionsMenu();

        getEssenzaApplication().logout(new Runnable()
        {
            @Override
            public void run()
            {
                FragmentUtility.getHomeFragment().setLoadingState(false, getEssenzaApplication().getCurrentUser());
                navigationDrawer.setDrawerEnabled(true);
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Reloads the payload and resets the user before putting home into its loading state.
     */
    private void sandboxLogout()
    {
        PayloadRepository.reloadPayload();
        getEssenzaApplication().resetUser();
        refreshHomeFragment();
    }

    /**
     * Makes sure home is showing, marks it loading, disables the drawer and drops all stored web
     * view state.
     */
    private void refreshHomeFragment()
    {
        if (! FragmentUtility.isHomeFragment())
            loadHomeFragment();

        FragmentUtility.getHomeFragment().setLoadingState(true, getEssenzaApplication().getCurrentUser());
        navigationDrawer.setDrawerEnabled(false);
        invalidateOptionsMenu();
        WebViewRegistry.clearAll();
    }

    private void openDebugView()
    {
        // Does nothing unless the debug flag was switched on by a long press in the about dialog.
        if (NavigationItem.isEnableDebugView())
        {
            navigationDrawer.lockDrawer();
            previousTitle = title;
            title = "Debug";
            setTitle(title);
            showFragment(new DebugFragment(), "Debug_Fragment", true);
        }
    }

    /**
     * Back is handled in priority order: close an open drawer, cancel a running payment, leave an
     * overlay screen, return to the previous module from moduleBackStack or to home, else finish.
     * A module page that is the home page skips the module branch and finishes.
     */
    @Override
    public void onBackPressed()
    {
         if (drawerLayout.isDrawerOpen(drawerContainer))
        {
            drawerLayout.closeDrawer(drawerContainer);
        }
        else if (FragmentUtility.isCommerceTransactionFragment())
        {
            BraintreeCommerceTransactionFragment transactionFragment = (BraintreeCommerceTransactionFragment) FragmentUtility.getContentFragment();
            transactionFragment.cancel();
        }
        else if (FragmentUtility.isTopLevelFragment())
        {
            backFromOtherFragment();
        }
        else if (FragmentUtility.isModuleFragment() && ! FragmentUtility.isHomePageShowing())
        {
            if (! moduleBackStack.isEmpty())
            {
                PartnerClientModule partnerClientModule = moduleBackStack.get(0);
                moduleBackStack.remove(0);
                // false keeps this step from pushing the current module back onto the stack.
                navigateToModule(partnerClientModule, false);
            }
            else
            {
                loadHomeFragment();
            }
        }
        else
        {
            this.finish();
        }
    }

    /**
     * Same overlay pattern as the other screens: lock the drawer, push the title, add to the back
     * stack so backFromOtherFragment can return.
     */
    private void openSettings()
    {
        navigationDrawer.lockDrawer();
        previousTitle = title;
        title = getString(R.string.titleSettings);
        setTitle(title);
        showFragment(new SettingsFragment(), "Settings_Fragment", true);
    }

    private void openNotificationHistory()
    {
        navigationDrawer.lockDrawer();
        previousTitle = title;
        title = getString(R.string.title_notification_history);
        setTitle(title);
        // The notification-history module page is shown as an overlay with its own tag, which
        // FragmentUtility.isNotificationFragment later checks.
        showFragment(CordovaModuleFragment.newInstance(getPartnerClient().getNotificationHistoryPartnerClientModule().getID(), false), "Notification_History_Fragment", true);
    }

    /**
     * Leaves an overlay screen. Pending transactions run before the drawer reselects the current
     * module so it sees the fragment now on top, then the saved title and the main menu come back.
     */
    private void backFromOtherFragment()
    {
        getSupportFragmentManager().popBackStack();
        FragmentUtility.executePendingTransactions();
        navigationDrawer.unlockDrawer();
        navigationDrawer.selectCurrentModule();
        title = previousTitle;
        previousTitle = null;
        setTitle(title);
        setMainMenuEnabled(true);
        invalidateOptionsMenu();
    }

    private void loadHomeFragment()
    {
        loadHome(false);
    }

    /**
     * Picks what home means. Without a ready payload, or on a module exit while a refresh runs,
     * the default home is used. With a home-page module the user may see and that can run, that
     * module page loads, or, if it already shows and this is not a module exit, only
     * drawerLayout.closeDrawer runs. Otherwise default home again.
     */
    private void loadHome(boolean fromModuleExit)
    {
        title = getResources().getString(R.string.title_home);
        setTitle(title);

        if (PayloadRepository.isPayloadReady())
            navigationDrawer.selectHomeItem();

        // Example: fromModuleExit true and isRefreshing true makes this false, so the default home
        // fragment is shown.
        if (PayloadRepository.isPayloadReady() && (! fromModuleExit || ! PayloadRepository.isDeviceRefreshing()))
        {
            if (! getPartnerClient().hasHomePagePartnerClientModule(getEssenzaApplication().getCurrentUser()))
            {
                loadDefaultHomeFragment();
            }
            else if (getPartnerClient().getHomePagePartnerClientModule(getEssenzaApplication().getCurrentUser()) != null
                    && ModuleRepository.isModuleRunnable(getPartnerClient().getHomePagePartnerClientModule(getEssenzaApplication().getCurrentUser()).getModuleID()))
            {
                if (FragmentUtility.isHomePageShowing() && ! fromModuleExit)
                    drawerLayout.closeDrawer(drawerContainer);
                else
                    loadModuleFragment(getPartnerClient().getHomePagePartnerClientModule(getEssenzaApplication().getCurrentUser()), false);
            }
            else
            {
                loadDefaultHomeFragment();
            }
        }
        else
        {
            loadDefaultHomeFragment();
        }
    }

    /**
     * If home already shows, only drawerLayout.closeDrawer runs; otherwise home goes on the back stack and
     * recordModuleId(-2) is sent.
     */
    private void loadDefaultHomeFragment()
    {
        if (FragmentUtility.isHomeFragment())
        {
            drawerLayout.closeDrawer(drawerContainer);
        }
        else
        {
            showFragment(HomeFragment.newInstance(new NavigationItemListener()), "Home_Fragment", true);
            recordModuleId(- 2);
        }
    }

    private void loadModule(PartnerClientModule partnerClientModule)
    {
        loadModuleFragment(partnerClientModule, true);
    }

    /**
     * Null modules are only logged; modules not yet runnable show a still-loading toast. A user
     * failing the grant/deny check but passing the view check is sent to login; one failing both is
     * only logged. In the remaining case the module is recorded and shown; home-page system modules
     * keep the current title and drawer selection.
     */
    private void loadModuleFragment(PartnerClientModule partnerClientModule, boolean addToBackStack)
    {
        if (partnerClientModule == null)
        {
            Logger.error("Sample.MainActivity", "In loadModuleFragment, partnerClientModule passed is null!");
        }
        else if (! ModuleRepository.isModuleRunnable(partnerClientModule.getModuleID()))
        {
            Toast toast = Toast.makeText(this, getString(R.string.toast_still_loading_module), Toast.LENGTH_LONG);
            toast.show();
        }
        else if (! getEssenzaApplication().getCurrentUser().isInRoles(partnerClientModule.getRoleObject().getGrant(), partnerClientModule.getRoleObject().getDeny(), null) && getEssenzaApplication().getCurrentUser().isInRoles(partnerClientModule.getRoleObject().getView(), null, null))
        {
            redirectToLogin(partnerClientModule);
        }
        else if (! getEssenzaApplication().getCurrentUser().isInRoles(partnerClientModule.getRoleObject().getGrant(), partnerClientModule.getRoleObject().getDeny(), null))
        {
            Logger.error("Sample.MainActivity", "In loadModuleFragment, the user may neither use nor view the module with pcmid: " + partnerClientModule.getID());
        }
        else
        {
            recordModuleId(partnerClientModule.getID());

            if (! partnerClientModule.isHomePageSystemType())
            {
                title = partnerClientModule.getName();
                setTitle(title);
                getEssenzaApplication().addVisitedPcmId(partnerClientModule.getID());
                refreshNavigationDrawer();
                navigationDrawer.selectModuleItem(partnerClientModule.getID());
            }

            // Example: module id 42 gives the tag "Module_Fragment42".
            String fragmentTag = "Module_Fragment" + Integer.toString(partnerClientModule.getID());
            // addToBackStack goes to the module fragment itself; this transaction is always built
            // without a back-stack entry.
            showFragment(CordovaModuleFragment.newInstance(partnerClientModule.getID(), addToBackStack), fragmentTag, false);
        }
    }

    /**
     * Finds the login system module for the current user. None shows a configuration error; if the
     * user may use it, the requested id is parked, a notice shown and login opened, so
     * loadLoginRedirectModuleIfValid can reopen the request after login exits.
     */
    private void redirectToLogin(PartnerClientModule partnerClientModule)
    {
        PartnerClientModule loginModule = getPartnerClient().getPartnerClientModuleBySystemType("login",
                getEssenzaApplication().getCurrentUser());

        if (loginModule == null)
        {
            showAlertDialog("Error", "There is a configuration error preventing you from accessing this feature.");
        }
        //if they have access to the login module, redirect them there and SET the loginRedirectModuleId to pcmid requested
        else if (getEssenzaApplication().getCurrentUser().isInRoles(loginModule.getRoleObject().getGrant(), loginModule.getRoleObject().getDeny(), null))
        {
            loginRedirectModuleId = partnerClientModule.getID();
            showAlertDialog("Login Required", "To access this feature, you must first login.");
            loadModule(loginModule);
        }
        //if not, print error
        else
        {
            Logger.error("Sample.MainActivity", "In redirectToLogin and login module is not null, BUT they don't have access to it for some reason. Most likely bad config.");
        }
    }

    /**
     * Consumes loginRedirectModuleId at once, so a failed attempt is not retried. Returns true
     * only if the exited module is the login module, the parked module still exists and the
     * logged-in user now passes its grant/deny check; the caller goes home on false.
     */
    private boolean loadLoginRedirectModuleIfValid(int exitedPartnerClientModuleId)
    {
        if (loginRedirectModuleId <= 0)
            return false;

        int loginRedirectPartnerClientModuleIdToOpen = loginRedirectModuleId;
        loginRedirectModuleId = -1;

        PartnerClientModule moduleExited = getPartnerClient().getPartnerClientModuleById(exitedPartnerClientModuleId);
        if (moduleExited == null)
        {
            Logger.error("Sample.MainActivity", "in loadLoginRedirectModuleIfValid with a pcmid, but moduleExited is null!");
            return false;
        }

        if (! "login".equalsIgnoreCase(moduleExited.getSystemType()))
        {
            Logger.verbose("Sample.MainActivity", "in loadLoginRedirectModuleIfValid with a pcmid, but login module isn't the one that exited");
            return false;
        }

        Logger.verbose("Sample.MainActivity", String.format("In loadLoginRedirectModuleIfValid, loginRedirectPartnerClientModuleIdToOpen: %d, exitedPartnerClientModuleId: %d", loginRedirectPartnerClientModuleIdToOpen, exitedPartnerClientModuleId));

        PartnerClientModule moduleToLoad = getPartnerClient().getPartnerClientModuleById(loginRedirectPartnerClientModuleIdToOpen);
        if (moduleToLoad == null)
        {
            Logger.error("Sample.MainActivity", "in loadLoginRedirectModuleIfValid with a pcmid, but that module can't be found!");
            return false;
        }

        //check the role object again now that the user has logged in
        if (! getEssenzaApplication().getCurrentUser().isInRoles(moduleToLoad.getRoleObject().getGrant(), moduleToLoad.getRoleObject().getDeny(), null))
        {
            Logger.error("Sample.MainActivity", "in loadLoginRedirectModuleIfValid with a pcmid, but they still don't have access to the module to redirect to!! (misconfig)");
            return false;
        }

        loadModule(moduleToLoad);
        return true;
    }

    /**
     * Consumes notificationModuleId first, so an unready payload or unknown id drops the request.
     * Does nothing if that module page already shows, and leaves any overlay screen first so the
     * module opens in the main content.
     */
    private void loadModuleFromNotificationIntentIfValid()
    {
        if (notificationModuleId <= 0)
            return;

        int pcmId = notificationModuleId;
        notificationModuleId = -1;
        Logger.verbose("Sample.MainActivity", "In loadModuleFromNotificationIntentIfValid, pcmid: " + pcmId);

        if (! PayloadRepository.isPayloadReady())
        {
            Logger.error("Sample.MainActivity", "In loadModuleFromNotificationIntentIfValid, payload is not ready, can't load the module yet. Exiting.");
            return;
        }

        PartnerClientModule moduleToOpen = PayloadRepository.getPayload().getPartnerClient().getPartnerClientModuleById(pcmId);
        if (moduleToOpen == null)
        {
            Logger.error("Sample.MainActivity", "In loadModuleFromNotificationIntentIfValid, module not found for pcmid. Exiting.");
            return;
        }

        CordovaModuleFragment currentModuleFragment = FragmentUtility.getModuleFragment();
        if (FragmentUtility.isModuleOrNotificationFragment() && currentModuleFragment != null && currentModuleFragment.getPartnerClientModule() != null && currentModuleFragment.getPartnerClientModule().getID() == pcmId)
        {
            Logger.debug("Sample.MainActivity", "In loadModuleFromNotificationIntentIfValid, already on pcmid from notification, so we won't do anything.");
            return;
        }

        if (FragmentUtility.isTopLevelFragment())
        {
            Logger.debug("Sample.MainActivity", "In loadModuleFromNotificationIntentIfValid, on another fragment, calling backFromOtherFragment().");
            backFromOtherFragment();
        }

        Logger.debug("Sample.MainActivity", "In loadModuleFromNotificationIntentIfValid, everything is ready, about to load pcmid: " + pcmId);
        loadModule(moduleToOpen);
    }

    /**
     * Single OK button, centred message; the dialog is returned so callers can restyle its message
     * view.
     */
    private AlertDialog showAlertDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.alert_dialog_default_ok_button_text), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Not cancelable, so the user must pick retry (reloadPayload) or exit (finish); both clear
     * errorDialogShowing.
     */
    private void showPayloadErrorDialog()
    {
        // Prevent dialogs from overlapping each other
        if (errorDialogShowing)
        {
            return;
        }

        errorDialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.error_dialog_message));
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.error_dialog_retry_button_text), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                errorDialogShowing = false;
                dialog.dismiss();
                reloadPayload();
            }
        });
        builder.setNegativeButton(getString(R.string.error_dialog_exit_button_text), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                errorDialogShowing = false;
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Its only button returns to home, reloads the home modules and turns drawer and menu back on.
     */
    private void showSandboxLoginErrorDialog()
    {
        // Prevent dialogs from overlapping each other
        if (errorDialogShowing)
        {
            return;
        }

        errorDialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sandbox_app_login_error_dialog_message));
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.sandbox_app_login_error_dialog_button_text), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                errorDialogShowing = false;
                dialog.dismiss();
                loadDefaultHomeFragment();
                FragmentUtility.getHomeFragment().reloadModules();
                navigationDrawer.setDrawerEnabled(true);
                invalidateOptionsMenu();
            }
        });

        builder.create().show();
    }

    private void recordModuleId(int moduleId)
    {
        // The id is sent as a string screen name, e.g. 42 becomes "42".
        AnalyticsTracker.getInstance().trackScreen(Integer.toString(moduleId));
    }

    /**
     * Releases the current module page's web view before the transaction for R.id.content_frame is
     * built. Pending transactions run at once so FragmentUtility queries made right after this
     * call see the new fragment, then menu and toolbar are refreshed.
     */
    private void showFragment(Fragment fragment, String fragmentTag, boolean addToBackstack)
    {
        releaseCurrentModuleView();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, fragmentTag);

        if (addToBackstack)
            transaction.addToBackStack(null);

        transaction.commitAllowingStateLoss();
        FragmentUtility.executePendingTransactions();
        invalidateOptionsMenu();
        updateToolbarAndMenu();
    }

    /**
     * Only module or notification history pages hold a web view to release.
     */
    private void releaseCurrentModuleView()
    {
        if (FragmentUtility.isModuleOrNotificationFragment())
        {
            CordovaModuleFragment moduleFragment = FragmentUtility.getModuleFragment();

            if (moduleFragment != null)
                moduleFragment.releaseWebView();
        }
    }

    /**
     * Called many times as payload, assets and modules become ready; each stage returns until its
     * condition holds. The drawer list refreshes once payload and assets are ready even if modules
     * are still loading. Only when all modules can run is the drawer enabled (locked on overlays),
     * the home-page module swapped in, the page told the app is ready and any notification module
     * opened.
     */
    private void handleStateChange()
    {
        if (! PayloadRepository.isPayloadReady())
        {
            Logger.verbose("Sample.MainActivity", "onStateChange: payload not ready");
            return;
        }

        if (! getEssenzaApplication().areAllAssetsReady())
        {
            Logger.verbose("Sample.MainActivity", "onStateChange: assets not ready");
            return;
        }

        refreshNavigationDrawer();

        if (! ModuleRepository.areAllModulesRunnable())
        {
            Logger.verbose("Sample.MainActivity", "onStateChange: modules not all runnable");
            return;
        }
        Logger.verbose("Sample.MainActivity", "in onStateChange: everything is ready, enabling the drawer stuff");
        if ((FragmentUtility.isHomeFragment() || FragmentUtility.isHomePageShowing()))
            navigationDrawer.selectHomeItem();

        navigationDrawer.setDrawerEnabled(true);

        //if the current fragment is a top level fragment, lock the drawer
        if (FragmentUtility.isTopLevelFragment())
            navigationDrawer.lockDrawer();

        invalidateOptionsMenu();

        // Replaces the default home with the home-page module once the user has one and it can
        // run.
        if (getPartnerClient().hasHomePagePartnerClientModule(getEssenzaApplication().getCurrentUser()) && FragmentUtility.isHomeFragment()) // load the home page system item if they have access
        {
            Logger.verbose("Sample.MainActivity", "onStateChange: loading system home module");
            loadHomeFragment();
        }

        if (FragmentUtility.isModuleOrNotificationFragment())
        {
            FragmentUtility.getModuleFragment().onAppStateReady();
        }

        // Last, so a notification target opens after home has been settled.
        loadModuleFromNotificationIntentIfValid();
    }

    /**
     * A PayloadReadyEvent runs the same path as a payload that is ready.
     */
    public void onEventMainThread(PayloadReadyEvent event)
    {
        onPayloadReady();
    }

    /**
     * Shows the retry/exit dialog and logs the event's message and cause.
     */
    public void onEventMainThread(ErrorWrapper event)
    {
        showPayloadErrorDialog();
        Logger.warn("Sample.MainActivity", "PayloadErrorEvent. Message: " + event.getMessage(), event.getCause());
    }

    public void onEventMainThread(DetailedError event)
    {
        showSandboxLoginErrorDialog();
        Logger.warn("Sample.MainActivity", "SandboxAppLoginPayloadErrorEvent. Message: " + event.getMessage(), event.getCause());
    }

    /**
     * Hides the keyboard and puts home back into its loading state.
     */
    public void onEventMainThread(SandboxLoadingEvent event)
    {
        ActivityUtils.hideKeyboard(this);
        refreshHomeFragment();
    }

    /**
     * A refreshed device may bring other roles, so it is handled as changed user data.
     */
    public void onEventMainThread(DeviceRefreshedEvent event)
    {
        onUserDataChanged();
    }

    public void onEventMainThread(DeviceRefreshFailedEvent event)
    {
        invalidateOptionsMenu();
    }

    public void onEventMainThread(TutorialReadyEvent event)
    {
        // Set before needsWalkthrough() because that method returns false while the flag is off.
        TutorialReadyEvent.tutorialReady = true;
        invalidateOptionsMenu();

        if (needsWalkthrough())
            showWalkthroughDialog();
    }

    /**
     * onUserDataChanged already calls handleStateChange; the drawer is then disabled and
     * handleStateChange runs again at the end, enabling the drawer only if everything is ready.
     */
    private void onPayloadReady()
    {
        Logger.verbose("Sample.MainActivity", "In onPayloadReady...");
        onUserDataChanged();
        updateToolbarAndMenu();
        getSupportActionBar().show();
        navigationDrawer.setDrawerEnabled(false);
        askToSendLocation();
        handleStateChange();
    }

    /**
     * Runs with a null optionsMenu until onCreateOptionsMenu has been called.
     */
    private void updateToolbarAndMenu()
    {
        ActionbarUtility.setActionbarColors(optionsMenu, drawerLayout);
        ToolbarColorizer.colorizeToolbar(toolbar);
    }

    /**
     * Prompts at most once: either button sets the already-prompted preference. Later calls skip
     * the dialog and go to ensureLocationPermission, which acts only if the stored answer was
     * allow. The dialog is not cancelable, so one button always records a choice.
     */
    private void askToSendLocation()
    {
        if (! PayloadRepository.isPayloadReady())
            return;

        if (! PayloadRepository.getPayload().getAppSettings().isAllowOfflineGPS())
        {
            Logger.debug("Sample.MainActivity", "in askToSendLocationToApi, payload appSettings allowOfflineGPS==false, returning.");
            return;
        }

        if (PreferenceStore.getBoolean(getString(R.string.pref_hasAlreadyPromptedFor_sendLocationToApi), false))
        {
            Logger.debug("Sample.MainActivity", "in askToSendLocationToApi, already prompted, calling ensureLocationPermissionAndSetupLocationProvider and returning.");
            ensureLocationPermission();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sendLocationToApi_prompt_title);
        builder.setMessage(R.string.sendLocationToApi_prompt_text);
        builder.setPositiveButton(R.string.sendLocationToApi_allow_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                PreferenceStore.putBoolean(getString(R.string.pref_sendLocationToApi), true);
                PreferenceStore.putBoolean(getString(R.string.pref_hasAlreadyPromptedFor_sendLocationToApi), true);
                dialog.dismiss();
                ensureLocationPermission();
            }
        });
        builder.setNegativeButton(R.string.sendLocationToApi_block_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                PreferenceStore.putBoolean(getString(R.string.pref_sendLocationToApi), false);
                PreferenceStore.putBoolean(getString(R.string.pref_hasAlreadyPromptedFor_sendLocationToApi), true);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
    }

    /**
     * With consent stored and fine location missing, a request with code 7329 may be made; after a
     * grant onRequestPermissionsResult calls back here, now taking the else branch to refresh
     * geofences. Without consent nothing happens.
     */
    private void ensureLocationPermission()
    {
        boolean shouldSendLocation = PreferenceStore.getBoolean(getString(R.string.pref_sendLocationToApi), false);

        if (shouldSendLocation)
        {
            if (LocationTracker.lacksLocationPermission(this))
            {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7329);
                }
            }
            else
            {
                LocationTracker.requestGeofenceRefresh();
            }
        }
    }

    @Override
    public void onNavigationTypeSelected(NavigationItemType navigationType)
    {
        // HOME while home already shows returns before the drawer reselection; every other type
        // ends by reselecting the current module, since actions such as about or help do not
        // change the open module.
        switch (navigationType)
        {
            case HOME:

                if (FragmentUtility.isHomeFragment())
                    return;

                loadHomeFragment();
                break;
            case SETTINGS:
                openSettings();
                break;
            case HELP:
                showWalkthroughDialog();
                break;
            case REFRESH:
                reloadPayload();
                break;
            case LOGOUT:
                logout();
                break;
            case ABOUT:
                showAboutDialog();
                break;
            case SANDBOX_LOGOUT:
                sandboxLogout();
                break;
            case DEBUG:
                openDebugView();
                break;
        }

        navigationDrawer.selectCurrentModule();
    }

    @Override
    public void onModuleSelected(PartnerClientModule partnerClientModule)
    {
        // Drawer choices open with the back-stack flag set through loadModule.
        loadModule(partnerClientModule);
    }

    @Override
    public void onHomeSelected()
    {
        // On a payment screen home cancels the payment; elsewhere it leaves the overlay screen.
        if (FragmentUtility.isCommerceTransactionFragment())
        {
            BraintreeCommerceTransactionFragment transactionFragment = (BraintreeCommerceTransactionFragment) FragmentUtility.getContentFragment();
            transactionFragment.cancel();
        }
        else
        {
            backFromOtherFragment();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Both overloads record the request code with CordovaHost before launching.
        cordovaDelegate.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        cordovaDelegate.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // The superclass sees the result first, then CordovaHost.
        cordovaDelegate.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
         // 7329 is the code used in ensureLocationPermission; every other code goes to
         // CordovaHost, whose JSONException is logged and not rethrown.
         switch (requestCode)
         {
             case 7329:
             {
                 // If request is cancelled, the result arrays are empty.
                 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                 {
                     ensureLocationPermission();
                 }
                 break;
             }
             default:
             {
                 try
                 {
                     cordovaDelegate.onRequestPermissionResult(requestCode, permissions, grantResults);
                 } catch (JSONException e)
                 {
                     Logger.warn("Sample.MainActivity", "onRequestPermissionsResult JSONException: Parameters fed into the method are not valid", e);
                     e.printStackTrace();
                 }
                 break;
             }
         }
    }

    /**
     * Module download errors show the retry dialog; readiness reruns handleStateChange.
     */
    private class ModuleReadyListener implements ReadyListener
    {
        @Override
        public void onError(String message, Throwable cause)
        {
            showPayloadErrorDialog();
            Logger.warn("ModuleReadyListener", "Error downloading module files. Message: " + message, cause);
        }

        @Override
        public void onReady()
        {
            Logger.debug("ModuleReadyListener", "In ModuleReadyListener onReady...");
            handleStateChange();
        }
    }

    /**
     * Asset errors are only logged, with no dialog; readiness reruns handleStateChange.
     */
    private class AssetsReadyListener implements ReadyListener
    {
        @Override
        public void onError(String message, Throwable cause)
        {
            Logger.warn("AssetsReadyListener", "Error getting assets. Message: " + message, cause);
        }

        @Override
        public void onReady()
        {
            Logger.debug("AssetsReadyListener", "In AssetsReadyListener onReady...");
            handleStateChange();
        }
    }

    /**
     * Items picked on the default home open their module through loadModule.
     */
    private class NavigationItemListener implements NavigationListener
    {
        @Override
        public void onItemSelected(NavigationItem navigationItem, int position)
        {
            loadModule(navigationItem.getPartnerClientModule());
        }
    }

    /**
     * Success, completion and cancel leave the payment screen first so the module page that
     * started the payment is on top again, then call its JavaScript callback. onComplete reports
     * through the failure callback. onFailure stays on the payment screen with up navigation and
     * the main menu turned off.
     */
    private class CommerceTransactionListener implements com.cyretra.essenzaapp.listeners.CommerceTransactionListener
    {
        @Override
        public void onSuccess(CommerceTransactionResult result)
        {
            navigationDrawer.setHomeAsUpEnabled(true);
            backFromOtherFragment();
            // The result is inserted as JSON text into the success callback's argument.
            FragmentUtility.getModuleFragment().executeJavascript(String.format("Essenza.onCommerceSuccess(%s);", result.toJsonString()));
        }

        @Override
        public void onComplete(CommerceTransactionResult result)
        {
            navigationDrawer.setHomeAsUpEnabled(true);
            backFromOtherFragment();
            FragmentUtility.getModuleFragment().executeJavascript(String.format("Essenza.onCommerceFailure(%s);", result.toJsonString()));
        }

        @Override
        public void onCancel()
        {
            navigationDrawer.setHomeAsUpEnabled(true);
            backFromOtherFragment();
            FragmentUtility.getModuleFragment().executeJavascript("Essenza.onCommerceCancel();");
        }

        @Override
        public void onFailure()
        {
            navigationDrawer.setHomeAsUpEnabled(false);
            setMainMenuEnabled(false);
        }
    }

    /**
     * Keeps stored web view state only for the page now showing, or clears all when no module page
     * shows, then reruns the readiness checks.
     */
    @Override
    public void onUserDataChanged()
    {
        if (FragmentUtility.isModuleOrNotificationFragment())
            WebViewRegistry.retainOnly(FragmentUtility.getModuleFragment().getPartnerClientModule().getID());
        else
            WebViewRegistry.clearAll();

        handleStateChange();
        invalidateOptionsMenu();
    }

    @Override
    public void scanBarcode() {
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Acts only when the caller is the page showing; otherwise only its stored state is dropped.
     * Nothing happens on a payment screen. After notifying the page it leaves a notification
     * overlay, else opens the post-login target or goes home as a module exit. A non-empty message
     * shows a dialog, and userNeedsRefresh reloads the payload.
     */
    @Override
    public void exitModule(int exitedPartnerClientModuleId, String title, String message, boolean userNeedsRefresh)
    {
        Logger.debug("Sample.MainActivity", String.format("In exitModule, loading the home fragment and optionally showing a dialog and/or refreshing. PCMID: %s Title: %s Message: %s UserNeedsRefresh: %s", exitedPartnerClientModuleId, title, message, userNeedsRefresh));

        if (! FragmentUtility.isModuleOrNotificationFragment() || FragmentUtility.getModuleFragment().getPartnerClientModule().getID() != exitedPartnerClientModuleId)
        {
            Logger.debug("Sample.MainActivity", String.format("In exitModule but not on module fragment or the module fragment we ARE on isn't the one that triggered this exit! Clearing module view model but that's all we can do. PCMID: %s, isOnCordovaModuleFragment: %s, currentFragmentTag: %s", exitedPartnerClientModuleId, FragmentUtility.isModuleOrNotificationFragment(), FragmentUtility.getCurrentFragmentTag()));
            WebViewRegistry.removeState(exitedPartnerClientModuleId);
            return;
        }

        if (FragmentUtility.isCommerceTransactionFragment())
        {
            Logger.error("Sample.MainActivity", "In exitModule but we are on the commerce transaction fragment! Cannot exit module while entering commerce data.");
            return;
        }

        FragmentUtility.getModuleFragment().onModuleExit();

        if (FragmentUtility.isNotificationFragment())
            backFromOtherFragment();
        else if (! loadLoginRedirectModuleIfValid(exitedPartnerClientModuleId))
            loadHome(true);

        if (message != null && ! message.isEmpty())
            showAlertDialog(title, message);

        if (userNeedsRefresh)
            reloadPayload();
    }

    /**
     * Looks the module up by alias and records the current page on moduleBackStack.
     */
    @Override
    public void navigateToModule(String alias)
    {
        Logger.debug("Sample.MainActivity", "In navigateToModule, about to navigate to module with this alias: " + alias);
        navigateToModule(getPartnerClient().getPartnerClientModuleByAlias(alias), true);
    }

    /**
     * Looks the module up by id and records the current page on moduleBackStack.
     */
    @Override
    public void navigateToModuleById(int moduleId)
    {
        Logger.debug("Sample.MainActivity", "In navigateToModule, about to navigate to module with this pcmid: " + moduleId);
        navigateToModule(getPartnerClient().getPartnerClientModuleById(moduleId), true);
    }

    /**
     * With addToBackStack the page now showing goes to the front of moduleBackStack. The leaving
     * page's stored web view state is removed and a notification overlay is left first, so the
     * target opens in the main content.
     */
    private void navigateToModule(PartnerClientModule partnerClientModule, boolean addToBackStack)
    {
        if (addToBackStack && FragmentUtility.isModuleOrNotificationFragment())
            moduleBackStack.add(0, FragmentUtility.getModuleFragment().getPartnerClientModule());

        if (FragmentUtility.isCommerceTransactionFragment())
        {
            Logger.error("Sample.MainActivity", "In navigateToModule but we are on the commerce transaction fragment! Cannot navigateToModule while entering commerce data.");
            return;
        }

        if (FragmentUtility.isModuleOrNotificationFragment())
            WebViewRegistry.removeState(FragmentUtility.getModuleFragment().getPartnerClientModule().getID());

        ActivityUtils.hideKeyboard(this);

        if (FragmentUtility.isNotificationFragment())
            backFromOtherFragment();

        loadModule(partnerClientModule);
    }

    /**
     * Readiness is forwarded only to the page with that id; a mismatch just drops that module's
     * stored state.
     */
    @Override
    public void onModuleReady(int partnerClientModuleId, boolean success)
    {
        if (! FragmentUtility.isModuleOrNotificationFragment() || FragmentUtility.getModuleFragment().getPartnerClientModule().getID() != partnerClientModuleId)
        {
            Logger.debug("Sample.MainActivity", String.format("In onModuleReady but not on module fragment or the module fragment we ARE on isn't the one that triggered this onready! Clearing module view model but that's all we can do. PCMID: %s, isOnCordovaModuleFragment: %s, currentFragmentTag: %s", partnerClientModuleId, FragmentUtility.isModuleOrNotificationFragment(), FragmentUtility.getCurrentFragmentTag()));
            WebViewRegistry.removeState(partnerClientModuleId);
            return;
        }

        FragmentUtility.getModuleFragment().onModuleReady(success);
    }

    /**
     * Ignored unless moduleId matches the page showing.
     */
    @Override
    public void setLoadingIndicator(int moduleId, boolean show)
    {
        if (! FragmentUtility.isModuleOrNotificationFragment() || FragmentUtility.getModuleFragment().getPartnerClientModule().getID() != moduleId)
        {
            Logger.debug("Sample.MainActivity", String.format("In showHideLoadingIndicator but not on module fragment or the module fragment we ARE on isn't the one that triggered this call! Simply returning. PCMID: %s, isOnCordovaModuleFragment: %s, currentFragmentTag: %s", moduleId, FragmentUtility.isModuleOrNotificationFragment(), FragmentUtility.getCurrentFragmentTag()));
            return;
        }

        FragmentUtility.getModuleFragment().showHideLoadingIndicator(show);
    }

    @Override
    public void startSsoLogin(String identifier, String type)
    {
        // Only a module or notification history page can start the SSO flow; other screens ignore the call.
        if (FragmentUtility.isModuleOrNotificationFragment())
        {
            FragmentUtility.getModuleFragment().beginSsoLogin(identifier, type);
        }
    }

    /**
     * Shows the payment screen as an overlay with a locked drawer and saved title; its listener
     * leaves it again through backFromOtherFragment.
     */
    @Override
    public void beginCommerceTransaction(JSONObject transactionRequest)
    {
        navigationDrawer.lockDrawer();
        previousTitle = title;
        title = "Make a payment";
        setTitle(title);
        showFragment(BraintreeCommerceTransactionFragment.newInstance(transactionRequest, new CommerceTransactionListener()), "Commerce_Transaction_Fragment", true);
    }

    @Override
    public void share(String text, String imagePath)
    {
        // A null or empty imagePath shares the text alone; otherwise the photo is shared and
        // text its caption.
        if (imagePath == null || imagePath.isEmpty())
        {
            shareText("Share...", text);
        }
        else
        {
            sharePhoto(imagePath, text);
        }
    }

    @Override
    public void setBrandBarText(String text)
    {
        // Only the visible title changes; the title field keeps its old value, which is what gets
        // saved and restored.
        setTitle(text);
    }
}
