/*
 * Runs the side navigation drawer. onCreateView builds the list with a non-clickable header image
 * and subscribes to the event bus. setUp ties an ActionBarDrawerToggle to the host's toolbar and
 * routes taps to the host through NavigationDrawerCallbacks. loadNavigationItems builds the items
 * from the loaded payload on a background thread, then fills the list on the main thread and
 * highlights the entry for the screen being shown. setUp must run before the lock, enable and
 * configuration methods, since it assigns drawerToggle and drawerLayout.
 */
package com.cyretra.essenzaapp.views;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyretra.essenzaapp.EssenzaActivity;
import com.cyretra.essenzaapp.EssenzaApplication;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.models.viewmodels.DrawerNavigationAdapter;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItemType;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FileUtility;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.support.timeout.DrawerImageReadyEvent;

import java.io.File;
import java.util.ArrayList;

import memberclicks.aira.org.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Stays null until the first item load finishes; the selection methods do nothing before then.
     */
    private DrawerNavigationAdapter drawerAdapter;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View headerView;
    private ImageView headerImage;
    /**
     * The host activity, set in onAttach and cleared in onDetach; the click listeners in setUp
     * call it.
     */
    private NavigationDrawerCallbacks callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and the event bus registration are set up here, and the registration is
        // removed in onDestroyView().
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (ListView) view.findViewById(R.id.navigation_drawer_list);

        headerView = inflater.inflate(R.layout.drawer_header, null);
        headerImage = (ImageView)headerView.findViewById(R.id.drawer_header_image);

        // Must be added before the ListView Adapter is set
        drawerList.addHeaderView(headerView, null, false);
        // Shows the downloaded header picture if its file exists, otherwise the bundled one.
        updateHeaderImage();

        // Register this to be able to receive event messages
        if(!EventBus.getDefault().isRegistered(this)) {
            // The check keeps the fragment from registering twice with the event bus.
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // De-register to stop receiving event messages
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException while attaching.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on setUp having run, since drawerToggle is assigned there.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Wires the drawer to the host's toolbar. The activity must already have a support action bar,
     * since that bar is fetched and changed first. drawerView is the panel that item taps close.
     */
    public void setUp(View drawerView, final DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;

        ActionBar ab = getActionBarCompat();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // The toggle subclass refreshes the options menu whenever the drawer finishes opening or
        // closing.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is removed, when getActivity would
                // return null.
                if (!isAdded()) {
                    return;
                }

                // calls onPrepareOptionsMenu()
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }

                 // calls onPrepareOptionsMenu()
                getActivity().invalidateOptionsMenu();
            }

            // Prevents the home/back icon from spinning or rotating on drawerOpen.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, 0.0f);
            }
        };
        // This icon shows while the drawer indicator is switched off, as lockDrawer and
        // setDrawerEnabled(false) do.
        drawerToggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material_new);

        // The toggle calls this only while its drawer indicator is off, so the back icon then
        // leads home instead of opening the drawer.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onHomeSelected();
            }
        });

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter from parent already accounts for the header, so position 1 gives the
                // first navigation item; the header was added as not selectable and produces no
                // taps.
                NavigationItem item = (NavigationItem)parent.getAdapter().getItem(position);
                NavigationItemType itemType = item.getItemType();
                if(itemType == NavigationItemType.NORMAL){
                    callbacks.onModuleSelected(item.getPartnerClientModule());
                } else {
                    callbacks.onNavigationTypeSelected(itemType);
                }

                if (drawerLayout != null) {
                    // Closes the panel given to setUp after either callback, using the
                    // drawerLayout parameter rather than the field.
                    drawerLayout.closeDrawer(drawerView);
                }
            }
        });

        // Delay Code Execution Until After Initial Layout
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Lets the toggle receive the open, close and slide events overridden above.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public void selectHomeItem() {
        if( drawerAdapter != null ) {
            highlightItem(drawerAdapter.getPositionOfHomeInList());
        }
    }

    public void selectModuleItem(int moduleId) {
        if( drawerAdapter != null ) {
            highlightItem(drawerAdapter.getPositionOfModuleInList(moduleId));
        }
    }

    /**
     * Hides the drawer icon and keeps the drawer closed against swipes, so the toolbar button goes
     * to onHomeSelected.
     */
    public void lockDrawer() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Works like the lock and unlock pair, and also shows or hides the action bar's up arrow to
     * match.
     */
    public void setDrawerEnabled(boolean enabled) {
        if(enabled) {
            getActionBarCompat().setDisplayHomeAsUpEnabled(true);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(false);
            getActionBarCompat().setDisplayHomeAsUpEnabled(false);
        }

        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        getActionBarCompat().setDisplayHomeAsUpEnabled(enabled);
    }

    /**
     * Called to manually load the navigation items (modules) outside of the app starting and payload being updated.
     */
    public void loadNavigationItems() {
        // doInBackground reads the payload off the main thread; onPostExecute then fills the list
        // back on the main thread, where views may be changed.
        new AsyncTask<Void, Void, ArrayList<NavigationItem>>() {
            @Override
            protected ArrayList<NavigationItem> doInBackground(Void... params) {
                return buildNavigationItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<NavigationItem> result) {
                onItemsLoaded(result);
            }

            protected ArrayList<NavigationItem> buildNavigationItems(Void... params) {
                return NavigationItem.getDrawerNavigationFromModuleList(PayloadRepository.getPayload().getPartnerClient().getModules(), getEssenzaApplication().getCurrentUser(), getActivity());
            }

            protected void onItemsLoaded(ArrayList<NavigationItem> drawerNavigationItemsFromModules) {
                updateNavigationList(drawerNavigationItemsFromModules);
            }
        }.execute();
    }

    public void selectCurrentModule(){
        if( drawerList != null && drawerAdapter != null ) {
            if( FragmentUtility.isHomeFragment() || FragmentUtility.isHomePageShowing() ) {
                selectHomeItem();
            } else if( FragmentUtility.isModuleFragment() ) {
                CordovaModuleFragment moduleFragment = FragmentUtility.getModuleFragment();
                if( moduleFragment != null ) {
                    PartnerClientModule module = moduleFragment.getPartnerClientModule();
                    if( module != null ) {
                        int position = drawerAdapter.getPositionOfModuleInList(module.getID());
                        // Only a position from 0 up to getCount minus one is highlighted; -1, for
                        // example, highlights nothing.
                        if( position > -1 && position < drawerList.getCount() ) {
                            highlightItem(position);
                        }
                    }
                }
            }
        }
    }

    private void updateNavigationList(ArrayList<NavigationItem> drawerNavigationItemsFromModules) {
        if(drawerAdapter == null) {
            // The first load creates and attaches the adapter, after the header added in
            // onCreateView as ListView requires. Later loads refresh the same adapter in place.
            drawerAdapter = new DrawerNavigationAdapter(getActivity(), R.layout.drawer_list_item, drawerNavigationItemsFromModules);
            drawerList.setAdapter(drawerAdapter);
        } else {
            drawerAdapter.updateList(drawerNavigationItemsFromModules);
        }

        // Re-applies the highlight, since a new item list can move the current entry.
        selectCurrentModule();
    }

    private void highlightItem(int position) {
        if( drawerList != null ) {
            drawerList.setItemChecked(position, true);
        }
    }

    public interface NavigationDrawerCallbacks {
        public void onModuleSelected(PartnerClientModule partnerClientModule);
        public void onNavigationTypeSelected(NavigationItemType navigationItemType);
        public void onHomeSelected();
    }

    /**
     * EventBus calls this on the main thread because of the MainThread suffix, so the image view
     * can be changed directly.
     */
    public void onEventMainThread(DrawerImageReadyEvent event) {
        updateHeaderImage();
    }

    /**
     * Runs at view creation and on each DrawerImageReadyEvent. It checks the file each time, so a
     * newly saved picture replaces the bundled one.
     */
    private void updateHeaderImage() {
        Drawable drawable;

        if(hasCustomHeaderImage()) {
             drawable = Drawable.createFromPath(getHeaderImagePath());
        } else {
            drawable = getResources().getDrawable(R.drawable.drawer_header);
        }

        headerImage.setImageDrawable(drawable);
    }

    private String getHeaderImagePath() {
        // Resolves to images/drawer_header.png under the files directory given by FileUtility.
        return FileUtility.getFilesDirectory(getActivity()).getPath() + "/images/" + "drawer_header.png";
    }

    private boolean hasCustomHeaderImage() {
        return new File(getHeaderImagePath()).exists();
    }

    private EssenzaApplication getEssenzaApplication() {
        // Throws ClassCastException if the application object is not an EssenzaApplication.
        return (EssenzaApplication)getActivity().getApplication();
    }

    private ActionBar getActionBarCompat() {
        // Expects the host to be an EssenzaActivity; setUp and the enable methods reach the action
        // bar through this.
        return ((EssenzaActivity)getActivity()).getSupportActionBar();
    }
}
