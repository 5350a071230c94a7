/*
 * Hosts the app's main screen, which has a navigation drawer, a three-way tab bar and one content
 * container that holds the flight, hotel or nomad search fragment. onCreate runs the startup
 * steps, then works out the start screen: the saved drawer selection first, then a notification
 * target, then the "target_screen" intent extra, each overriding the one before. Drawer picks are
 * only checked and logged when chosen; the real navigation and any pending sign-in run once the
 * drawer has finished closing. selectedTab and cyvatixFragment are shared by the tab listener, the
 * fragment switchers, navigateTo and back handling, so each switcher must update them before any
 * of that logic reads them.
 */
package com.obnodex.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.navigation.NavigationView
import com.obnodex.android.auth.verify.VerifyEmailViewModel as AuthViewModel
import com.obnodex.android.history.view.HistoryDetailsActivity
import com.obnodex.android.history.viewmodel.HistoryViewModel
import com.obnodex.android.hotelbooking.view.HotelBookingSearchFragment
import com.obnodex.android.nomad.model.SearchFormStorage
import com.obnodex.android.nomad.view.NomadSearchFormFragment
import com.obnodex.android.nomad.view.NomadWalkThroughDialogFragment
import com.obnodex.android.notification.NotificationTopicSubscriber
import com.obnodex.android.offers.view.OffersActivity
import com.obnodex.android.rating.RatingManager
import com.obnodex.android.sync.UserSyncManager
import com.obnodex.android.ui.editsearch.CyvatixFragment
import com.obnodex.android.ui.view.HomeTabView
import com.obnodex.android.ui.view.NavigationHeaderView
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.EmailIntents
import com.obnodex.android.utils.UpdateChecker
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences
import com.obnodex.core.ToastUtils
import java.lang.ref.WeakReference

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, BooleanCallback {

    /**
     * Direction of the slide animation when switching fragments; null means no animation, as on
     * first display.
     */
    private enum class Side { LEFT, RIGHT }

    /**
     * Time of the last back press that reached handleExitPress; starting at 0 means the first such
     * press always shows the toast.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Set when login is tapped in the drawer header, and consumed by signInIfPending after the
     * drawer closes, so sign-in starts only once the drawer is out of the way.
     */
    private var signInPending: Boolean = false
    // Tab index: 1 = flights, 2 = hotels, 3 = nomad
    private var selectedTab = 2

    /**
     * Last flight fragment found or created by showFlightFragment; onBackPressed gives it first
     * chance to handle back.
     */
    private var cyvatixFragment: CyvatixFragment? = null

    /**
     * Created lazily on first use, so the ViewModel is only fetched once the activity exists; it
     * drives the header's user display, the loading dialog and toasts.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }

    /**
     * Header view at index 0 of the NavigationView, cast to NavigationHeaderView; null if the
     * navigation view or header is missing.
     */
    private val headerView: NavigationHeaderView? by lazy {
        findViewById<NavigationView>(ViewIds.navigationView)?.getHeaderView(0)
                as NavigationHeaderView?
    }

    /**
     * Offers entry in the drawer menu; its visibility is updated on every resume.
     */
    private val offerMenu: MenuItem? by lazy {
        findViewById<NavigationView>(ViewIds.navigationView)?.menu?.findItem(R.id.offers)
    }

    companion object {
        /**
         * Must match the tag used to look up an existing walkthrough dialog in
         * showNomadWalkThrough, or a second dialog would be shown.
         */
        private const val walkThroughTag = "NomadWalkThroughDialogFragment"

        /**
         * Builds an intent that starts MainActivity as the root of a new, cleared task;
         * targetScreen is read back by resolveTargetScreen, and a null value means no override.
         */
        fun createIntent(activity: Activity, targetScreen: String? = null): Intent {
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("target_screen", targetScreen)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Security provider and Play Services checks run before any other startup work.
        installSecurityProvider()
        initGooglePlayServices()
        initModules()
        observeAuthState()
        initRating()

        // History migration runs only until the preference flag reports it done.
        if (!AppPreferences.isFlightHistoryMigrated()) {
            ViewModelProviders.of(this).get(HistoryViewModel::class.java).migrateLegacyHistory()
        }

        UserSyncManager.syncPreferences(WeakReference<Context>(this), null)

        clearExpiredSearchForms()
        updateNomadIndicator()

        // Start screen priority: the saved selection (hotel booking by default), replaced by nomad
        // if the notification routes there, then replaced again by any recognised "target_screen"
        // extra.
        val targetScreenMaybe = resolveNotificationTarget(getSavedSelection(savedInstanceState))

        val targetScreen = resolveTargetScreen(targetScreenMaybe)

        // Needs the resolved screen so the first fragment is shown without animation and the tab
        // bar matches it.
        setupUi(targetScreen)
    }

    /**
     * Maps the "target_screen" extra to a menu id. An unknown value or a missing extra leaves the
     * input unchanged; for example, a nomad notification plus "target_screen_flights" ends on
     * flight_booking.
     */
    private fun resolveTargetScreen(oldTargetScreen: Int): Int {
        var targetScreen = oldTargetScreen
        intent?.getStringExtra("target_screen")?.let {
            when (it) {
                "target_screen_hotels" -> targetScreen = R.id.hotel_booking
                "target_screen_flights" -> targetScreen = R.id.flight_booking
                "target_screen_nomad" -> targetScreen = R.id.nomad
            }
        }
        return targetScreen
    }


    private fun clearExpiredSearchForms() {
        SearchFormStorage.clearExpired(this)
    }

    private fun initRating() {
        RatingManager.showRatingIfNeeded(this)
    }

    private fun initModules() {
        NotificationTopicSubscriber.subscribeDefaultTopics()
    }

    /**
     * Reads the drawer item id stored by onSaveInstanceState; falls back to hotel booking on a
     * fresh start or when no item was checked at save time.
     */
    private fun getSavedSelection(savedInstanceState: Bundle?) = if (savedInstanceState != null) {
        savedInstanceState.getInt("current_nav_selection", com.obnodex.android.R.id.hotel_booking)
    } else {
        com.obnodex.android.R.id.hotel_booking
    }


    /**
     * The "new" badge on the nomad entry appears only while the walkthrough hasn't been completed
     * and remote config enables nomad; the walkthrough's onFinished hides it again.
     */
    private fun updateNomadIndicator() {
        if (!AppPreferences.isNomadWalkThroughShown() && AppRemoteConfig.isNomadEnabled()) {
            findViewById<ImageView>(ViewIds.ivNomadNewIndicator)?.visibility = View.VISIBLE
        }
    }


    /**
     * Observers are bound to this activity's lifecycle, so updates stop when it is destroyed.
     */
    private fun observeAuthState() {
        authViewModel.startVerification("navigation")

        authViewModel.user.observe(this, Observer {
            if (it != null) {
                headerView?.bindUser(it)
            } else {
                headerView?.showLoggedOut()
            }
        })

        authViewModel.loading.observe(this, Observer {
            // A null loading value is ignored, so the dialog is neither shown nor dismissed.
            if (it == null) return@Observer
            if (it) {
                showLoaderDialog(true, null)
            } else {
                dismissDialog()
            }
        })

        authViewModel.toastMessage.observe(this, Observer {
            ToastUtils.showToast(this, it)
        })
    }

    /**
     * Only an OPEN_NOMAD routing result changes the screen; any other notification keeps the saved
     * selection.
     */
    private fun resolveNotificationTarget(savedSelection: Int): Int {
        var targetScreen = savedSelection
        intent?.let {
            if (it.hasExtra("notification_data")) {
                if (routeNotification(it.getBundleExtra("notification_data")) == BaseActivity.NotificationTarget.OPEN_NOMAD) {
                    targetScreen = R.id.nomad
                }
            }
        }
        return targetScreen
    }

    /**
     * Installs or updates the security provider through Play Services. A repairable failure posts
     * a system notification to the user, and an unavailable Play Services is only logged, so
     * startup continues either way.
     */
    private fun installSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("SecurityException", "Google Play Services not available.")
        }
    }

    /**
     * The action bar must be set before setupStatusBar, which skips its work when supportActionBar
     * is null. switchFragment runs before setupTabListener so selectedTab already matches the
     * start screen when the tab bar is selected.
     */
    private fun setupUi(targetScreen: Int) {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        setupStatusBar()
        setupDrawerListener()
        setupNavigationListener()
        setupHeaderListener()
        switchFragment(targetScreen, null)
        setupTabListener()
    }

    /**
     * Any id other than hotel or nomad, including flight_booking, shows the flight fragment.
     */
    private fun switchFragment(targetScreen: Int, side: Side?) {
        when (targetScreen) {
            R.id.hotel_booking -> showHotelFragment(side)
            R.id.nomad -> showNomadFragment(side)
            else -> showFlightFragment(side)
        }
    }

    private fun setupNavigationListener() {
        findViewById<NavigationView>(ViewIds.navigationView)?.setNavigationItemSelectedListener(this)
    }

    private fun setupHeaderListener() {
        headerView?.setListener(object :
            NavigationHeaderView.NavigationListener {
            override fun onLoginClick() {

                // When online, sign-in is deferred: the flag is set and the drawer closed, and
                // onDrawerClosed then starts sign-in.
                if (Utils.isOnline(this@MainActivity)) {
                    signInPending = true
                    findViewById<DrawerLayout>(ViewIds.drawer)?.closeDrawer(Gravity.START)
                } else {
                    ToastUtils.showToast(this@MainActivity, getString(R.string.please_connect_to_internet_and_retry))
                }
            }
        })
    }

    /**
     * Called from onResume, so a change in country-based offer availability shows up when the user
     * returns to the screen.
     */
    private fun updateMenuVisibility() {
        offerMenu?.isVisible = Utils.isOfferEnabledForCountry()
    }


    private fun setupDrawerListener() {
        findViewById<DrawerLayout>(ViewIds.drawer)?.addDrawerListener(object : DrawerLayout.DrawerListener {


            override fun onDrawerOpened(drawerView: View) {
                Analytics.getInstance().logEvent("navigation_drawer_opened")
                // Tabs are made visible while the drawer is open, since the flight screen can hide
                // them.
                cyvatixFragment?.setTabsVisible(true)
            }

            // Runs after every close, however it was triggered. It starts a pending sign-in, then
            // acts on the currently checked drawer item, which onNavigationItemSelected has
            // already set.
            override fun onDrawerClosed(drawerView: View) {
                //close drawer events
                signInIfPending()
                val checkedItem =
                    findViewById<NavigationView>(ViewIds.navigationView)?.checkedItem
                checkedItem?.itemId?.let {
                    navigateTo(it)
                    // navigateTo has just made the tabs visible; for the flight screen they are
                    // hidden again here.
                    if (it == R.id.flight_booking) {
                        cyvatixFragment?.setTabsVisible(false)
                    }

                }

                Analytics.getInstance().logEvent("navigation_drawer_closed")
            }

            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        })
    }

    /**
     * Clears the flag before calling signIn, so sign-in starts only once per login tap.
     */
    private fun signInIfPending() {
        if (signInPending) {
            signInPending = false
            authViewModel.signIn(this, null)
        }
    }


    private fun setupTabListener() {
        // Selects the tab matching the fragment chosen in setupUi.
        findViewById<HomeTabView>(ViewIds.tabs)?.setSelected(selectedTab)
        findViewById<HomeTabView>(ViewIds.tabs)?.setTabListener(object : HomeTabView.TabListener {
            override fun onTabSelected(index: Int) {
                Analytics.getInstance().logSelectContentButton("tab_clicked")
                val side: Side?
                val targetFragment: Int
                // Slide direction follows tab order. Flights slides in from the right, nomad from
                // the left, and hotels depends on the previous tab: from flights (1) it uses LEFT,
                // from nomad (3) it uses RIGHT. This reads selectedTab before switchFragment
                // overwrites it.
                when (index) {
                    1 -> {
                        side = Side.RIGHT
                        targetFragment = R.id.flight_booking
                    }
                    3 -> {
                        side = Side.LEFT
                        targetFragment = R.id.nomad
                    }
                    else -> {
                        side = if (selectedTab == 1)
                            Side.LEFT else Side.RIGHT
                        targetFragment = R.id.hotel_booking
                    }
                }
                switchFragment(targetFragment, side)
            }
        })
    }

    /**
     * Checks the nomad drawer item and sets selectedTab to 3 before replacing the content, so
     * navigateTo and the hotel-tab direction logic see the new tab.
     */
    private fun showNomadFragment(side: Side?) {
        findViewById<NavigationView>(ViewIds.navigationView)?.setCheckedItem(R.id.nomad)
        selectedTab = 3

        val fm = supportFragmentManager
        // Reuses a fragment already registered under the tag, otherwise creates a new one.
        val fragment = fm.findFragmentByTag("NomadSearchFormFragment") as NomadSearchFormFragment?
                ?: NomadSearchFormFragment()
        val ft = fm.beginTransaction()
        applyTransition(side, ft)
        ft.replace(R.id.content_main, fragment, "NomadSearchFormFragment")
        ft.commit()

        // Called on every switch to nomad; it does nothing once the walkthrough preference is set.
        showNomadWalkThrough()
    }

    private fun showNomadWalkThrough() {
        if (!AppPreferences.isNomadWalkThroughShown()) {
            // Shown 600 ms after the switch. Any exception in the fragment manager calls is sent
            // to Crashlytics instead of crashing the app.
            Handler().postDelayed({
                try {
                    val fm = supportFragmentManager
                    // If a walkthrough dialog already exists under the tag it is reused and not
                    // shown again; only a newly created one is shown.
                    val nomadWalkThroughDialogFragment =
                        fm.findFragmentByTag("NomadWalkThroughDialogFragment") as NomadWalkThroughDialogFragment?
                            ?: NomadWalkThroughDialogFragment.newInstance().apply {
                                show(fm, walkThroughTag)
                            }

                    // The listener is reassigned each time, so a reused dialog reports to this
                    // activity.
                    nomadWalkThroughDialogFragment.listener = object : NomadWalkThroughDialogFragment.WalkThroughListener {

                        override fun onFinished() {
                            // Only finishing the walkthrough stores the shown flag; dismissing it
                            // leaves the flag unset, so it appears again on the next nomad switch.
                            AppPreferences.setNomadWalkThroughShown(true)
                            findViewById<ImageView>(ViewIds.ivNomadNewIndicator)?.visibility = View.GONE
                        }

                        override fun onDismissed() {
                            // Dismissal is routed through this activity's back handling.
                            onBackPressed()
                        }
                    }
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }, 600)
        }
    }

    /**
     * Called on create and on every resume, so the user is prompted again if Play Services needs
     * to be installed or updated.
     */
    private fun initGooglePlayServices() {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
    }


    /**
     * Does not navigate here: it closes the drawer and logs the pick. Returning true lets the
     * NavigationView mark the item as checked, and onDrawerClosed then reads that checked item and
     * calls navigateTo.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        findViewById<DrawerLayout>(ViewIds.drawer)?.closeDrawer(Gravity.START)
        trackNavigation(item)
        return true
    }

    /**
     * Maps the item id to an analytics label and logs "nav_menu_clicked_<label>"; unknown ids give
     * null and nothing is logged.
     */
    private fun trackNavigation(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.about -> "about"
        R.id.feature_request -> "feature_request"
        R.id.flight_booking -> "flight_booking"
        R.id.flight_status -> "track_a_flight"
        R.id.history -> "history"
        R.id.hotel_booking -> "hotel_booking"
        R.id.nomad -> "nomad"
        R.id.offers -> "offers"
        R.id.settings -> "settings"
        else -> null
    }?.also { Analytics.getInstance().logSelectContentButton("nav_menu_clicked_$it") }

    /**
     * Booking items only move the tab bar to the matching tab when it isn't already selected.
     * Every other item first re-checks the current tab's booking entry, so the drawer keeps
     * showing where the user is, and then opens the feature-request email or a separate activity.
     */
    private fun navigateTo(menuItemId: Int) {
        setTabsVisible(true)


        when (menuItemId) {
            R.id.flight_booking -> {
                if (selectedTab != 1) {
                    findViewById<HomeTabView>(ViewIds.tabs)?.setSelected(1)
                }
            }
            R.id.hotel_booking -> {
                if (selectedTab != 2) {
                    findViewById<HomeTabView>(ViewIds.tabs)?.setSelected(2)
                }
            }
            R.id.nomad -> {
                if (selectedTab != 3) {
                    findViewById<HomeTabView>(ViewIds.tabs)?.setSelected(3)
                }
            }
            else -> {
                when (selectedTab) {
                    1 -> findViewById<NavigationView>(ViewIds.navigationView)?.setCheckedItem(
                        com.obnodex.android.R.id.flight_booking
                        )
                    2 -> findViewById<NavigationView>(ViewIds.navigationView)?.setCheckedItem(
                        com.obnodex.android.R.id.hotel_booking
                        )
                    3 -> findViewById<NavigationView>(ViewIds.navigationView)?.setCheckedItem(
                        R.id.nomad
                    )
                }
                when (menuItemId) {
                    R.id.feature_request -> {
                        openFeatureRequest()
                    }
                    else -> startActivity(
                        when (menuItemId) {
                            R.id.history ->
                                Intent(this, HistoryDetailsActivity::class.java)
                            R.id.flight_status ->
                                Intent(this, RelativeSubActivity::class.java).apply {
                                    putExtras(SubActivity.createArgs(menuItemId))
                                }
                            R.id.offers ->
                                Intent(this, OffersActivity::class.java)
                            else ->
                                Intent(this, SubActivity::class.java).apply {
                                    putExtras(SubActivity.createArgs(menuItemId))
                                }
                        }
                    )
                }
            }
        }
    }

    private fun openFeatureRequest() {
        EmailIntents.sendFeedbackEmail(this)
    }

    /**
     * Checks the flight drawer item and sets selectedTab to 1 before swapping the content.
     */
    private fun showFlightFragment(side: Side?) {
        findViewById<NavigationView>(ViewIds.navigationView)?.setCheckedItem(
            com.obnodex.android.R.id.flight_booking
        )
        selectedTab = 1

        val fm = supportFragmentManager
        // The fragment found under "cyvatix_fragment", or a new one, is kept in cyvatixFragment
        // for later use by the drawer listener and onBackPressed.
        cyvatixFragment = fm.findFragmentByTag("cyvatix_fragment") as CyvatixFragment?
        if (cyvatixFragment == null) {
            cyvatixFragment =
                    CyvatixFragment.newInstance(false) as CyvatixFragment
        }

        val fragment = cyvatixFragment
        if (fragment != null) {
            val ft = fm.beginTransaction()
            applyTransition(side, ft)
            ft.replace(R.id.content_main, fragment, "cyvatix_fragment")
            ft.commit()
        }
    }

    /**
     * Styles the toolbar with the status bar background view and hides the title; nothing happens
     * if either the action bar or that view is missing.
     */
    private fun setupStatusBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            findViewById<FrameLayout>(ViewIds.bgStatusBar)?.let {
                ToolbarBuilder.create(this, actionBar, it).hideTitle().apply()
            }
        }
    }

    /**
     * Checks the hotel drawer item and sets selectedTab to 2, then reuses or creates the fragment
     * tagged "HotelBookingFragment".
     */
    private fun showHotelFragment(side: Side?) {
        findViewById<NavigationView>(ViewIds.navigationView)?.setCheckedItem(R.id.hotel_booking)
        selectedTab = 2

        val fm = supportFragmentManager
        val fragment = fm.findFragmentByTag("HotelBookingFragment") as HotelBookingSearchFragment?
                ?: HotelBookingSearchFragment()
        val ft = fm.beginTransaction()
        applyTransition(side, ft)
        ft.replace(R.id.content_main, fragment, "HotelBookingFragment")
        ft.commit()
    }

    /**
     * LEFT plays slide_right_in with slide_left_out, RIGHT plays slide_left_in with
     * slide_right_out, and null leaves the transaction without custom animations.
     */
    private fun applyTransition(side: Side?, ft: FragmentTransaction) {
        if (side != null) {
            if (Side.LEFT == side) {
                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
            } else {
                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
            }
        }
    }

    /**
     * Back presses are handled in order: close an open drawer; if no flight fragment has been
     * created, go to the exit check; let the flight fragment handle it; pop the fragment back
     * stack if it has entries; otherwise go to the exit check.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(ViewIds.drawer)
        val fragment = cyvatixFragment
        when {
            drawer != null && findViewById<DrawerLayout>(ViewIds.drawer)?.isDrawerOpen(
                Gravity.START
            ) == true -> findViewById<DrawerLayout>(ViewIds.drawer)?.closeDrawer(Gravity.START)
            fragment == null -> handleExitPress()
            fragment.handleBackPressed() -> return
            else -> {
                val fm = supportFragmentManager
                when {
                    fm.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
                    else -> handleExitPress()
                }
            }
        }
    }

    /**
     * Exits only on a second press within 5000 ms. For example, a press at t shows the toast, a
     * press at t+3000 passes since t+5000 > t+3000, and a press at t+6000 shows the toast again.
     * The timestamp is updated on every call.
     */
    private fun handleExitPress() {
        if (lastBackPressTime + 5000 > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            Toast.makeText(baseContext, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show()
        }
        lastBackPressTime = System.currentTimeMillis()
    }

    /**
     * The toolbar's up button opens the drawer instead of navigating up.
     */
    override fun onSupportNavigateUp(): Boolean {
        findViewById<DrawerLayout>(ViewIds.drawer)?.openDrawer(Gravity.START)
        return true
    }

    override fun onResume() {
        super.onResume()
        initGooglePlayServices()
        checkForUpdate()
        // Offers visibility is refreshed here, on each resume, rather than only in onCreate.
        updateMenuVisibility()
    }

    private fun checkForUpdate() {
        UpdateChecker.checkForUpdate(this)
    }


    override fun onPause() {
        super.onPause()
        // Closes any update dialog opened by checkForUpdate in onResume, so it isn't left attached
        // while paused.
        UpdateChecker.dismissDialog()
    }

    fun setTabsVisible(visible: Boolean) {
        // INVISIBLE keeps the tab bar's layout space, so the content doesn't shift when it is
        // hidden.
        findViewById<HomeTabView>(ViewIds.tabs)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // Saves the checked drawer item for getSavedSelection; if nothing is checked, nothing is
        // stored and a restore falls back to hotel booking.
        findViewById<NavigationView>(ViewIds.navigationView)?.checkedItem?.let {
            outState.putInt("current_nav_selection", it.itemId)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * BooleanCallback hook: when the main menu is disabled, the drawer is locked closed so it
     * can't be opened by swipe; otherwise it is unlocked.
     */
    override fun onValueChanged(isMainMenuEnabled: Boolean) {

        val drawerLockMode = if (!isMainMenuEnabled) {
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        } else {
            DrawerLayout.LOCK_MODE_UNLOCKED
        }

        findViewById<DrawerLayout>(ViewIds.drawer)?.setDrawerLockMode(drawerLockMode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to the auth ViewModel with an empty callback, so any outcome reaches
        // the UI only through the observed LiveData.
        authViewModel.onActivityResult(
            this,
            requestCode,
            resultCode,
            data
        ) { _, _ -> }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        // MenuBuilder is the concrete menu class here; setOptionalIconsVisible makes icons show in
        // the overflow menu.
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Settings and about go through navigateTo, which also makes the tabs visible and
        // re-checks the current tab's drawer item. Flight booking opens the URL with an
        // ACTION_VIEW intent, and other items fall back to the default handling.
        return if (item.itemId == R.id.settings || item.itemId == R.id.about) {
            navigateTo(item.itemId)
            true
        } else if (item.itemId == R.id.flight_booking) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/flights"))
            startActivity(intent)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
