/*
 * Home screen showing a hero image above a grid of module tiles built from the payload's partner
 * client modules for the current user. If the payload is ready when the view is created, the grid
 * is loaded and themed at once; otherwise a spinner shows and the fragment listens on the
 * greenrobot EventBus, where PayloadReadyEvent applies the theme and HeroImageReadyEvent
 * cross-fades in the downloaded hero image. Module lists are built on an AsyncTask worker and
 * applied on the main thread, creating the grid adapter on the first load and updating it
 * afterwards. Tapping a tile passes its item and position to the NavigationListener given to
 * newInstance.
 */
package com.cyretra.essenzaapp.views;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyretra.essenzaapp.EssenzaApplication;
import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.models.viewmodels.HomeModuleGridAdapter;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.ColorUtility;
import com.cyretra.essenzaapp.download.FileUtility;
import com.cyretra.essenzaapp.support.timeout.HeroImageReadyEvent;
import com.cyretra.essenzaapp.support.errors.PayloadReadyEvent;
import com.cyretra.essenzaapp.listeners.NavigationListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import memberclicks.aira.org.R;

public class HomeFragment extends Fragment {

    /**
     * Stays null until the first module load finishes in setupAdapter; the tile click listener and
     * refreshAdapter both dereference it.
     */
    HomeModuleGridAdapter adapter;
    private ProgressBar loadingIndicator;
    private ImageView heroImage;
    private GridView moduleGrid;
    /**
     * Set only through setNavigationListener or newInstance and not stored in the arguments
     * bundle, so it exists only for this instance.
     */
    private NavigationListener navigationListener;
    private View rootView;

    /**
     * Only valid while attached; getActivity() is dereferenced without a check.
     */
    private EssenzaApplication getApp() {
        return (EssenzaApplication)getActivity().getApplication();
    }

    /**
     * Called from the AsyncTask worker thread in reloadModules, and only after that method has
     * confirmed the payload is ready.
     */
    private ArrayList<NavigationItem> buildModuleNavigation() {
        // Build the navigation list from the partner client's modules
        ArrayList<NavigationItem> moduleItems =
                NavigationItem.getModuleNavigationFromModuleList(PayloadRepository.getPayload().getPartnerClient().getModules(),
                        getApp().getCurrentUser(), true, false);

        return moduleItems;
    }

    public static HomeFragment newInstance(NavigationListener listener) {
        HomeFragment fragment = new HomeFragment();
        fragment.setNavigationListener(listener);
        return fragment;
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_home, container, false);

        moduleGrid = (GridView)rootView.findViewById(R.id.home_module_grid);
        loadingIndicator = (ProgressBar)rootView.findViewById(R.id.home_loading);
        heroImage = (ImageView)rootView.findViewById(R.id.home_hero_image);

        // set the spinner color based on the color scheme
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ColorUtility.getActivityIndicatorColor(), PorterDuff.Mode.SRC_IN);

        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter, so clicks assume a module load has already
                // created it.
                navigationListener.onItemSelected(adapter.getItem(position), position);
            }
        });

        // The first image is set without animation; the cross-fade is used only when the image
        // arrives later by event.
        updateHeroImage(false);

        // Without a payload the grid cannot be built, so loading is shown and the HeroImageReadyEvent or
        // PayloadReadyEvent events finish the job.
        if(PayloadRepository.isPayloadReady()) {
            reloadModules();
            applyTheme();
        } else {
            // the payload isn't ready yet, so show the spinner until it is
            setLoadingState(true, getApp().getCurrentUser());
        }

        // Registration here is paired with unregistering in onDestroyView, so events arrive only
        // while the view exists; the check stops a re-created view from registering this instance
        // twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unregister from the event bus
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread. Only the theme is
     * applied here; the module grid is not reloaded by this event.
     */
    public void onEventMainThread(PayloadReadyEvent event) {
        applyTheme();
    }

    public void onEventMainThread(HeroImageReadyEvent event) {
        // this is launched when the payload comes back
        updateHeroImage(true);
    }

    /**
     * Uses the downloaded hero.png when the file exists, else the bundled hero drawable. When
     * animating, the current drawable and the new one become the two layers of a
     * TransitionDrawable that cross-fades over 1500 ms.
     */
    private void updateHeroImage(boolean animate) {
        Drawable heroDrawable = null;
        if(!heroImageExists()) {
            heroDrawable = getResources().getDrawable(R.drawable.hero);
        } else {
            heroDrawable = Drawable.createFromPath(getHeroImagePath());
        }

        if(!animate) {
            heroImage.setImageDrawable(heroDrawable);
        } else {
            Drawable currentDrawable = heroImage.getDrawable();
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { currentDrawable, heroDrawable });
            transitionDrawable.setCrossFadeEnabled(true);
            heroImage.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(1500); // 1.5 seconds
        }
    }

    /**
     * Resolves to the app files directory followed by /images/hero.png; heroImageExists checks the
     * same path.
     */
    private String getHeroImagePath() {
        return FileUtility.getFilesDirectory(getActivity()).getPath() + "/images/hero.png";
    }

    private boolean heroImageExists() {
        String path = getHeroImagePath();
        File img = new File(path);
        return img.exists();
    }

    /**
     * Does nothing before the view is inflated. After the payload arrives the spinner switches to
     * the foreground indicator color rather than the color set in onCreateView.
     */
    private void applyTheme() {
        if(rootView != null) {
            rootView.setBackgroundColor(ColorUtility.getHomeBackgroundColor());

            // set the spinner color based on the color scheme
            loadingIndicator.getIndeterminateDrawable().setColorFilter(ColorUtility.getActivityIndicatorForegroundColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * First load: creates the adapter, attaches it to the grid and hides the spinner.
     */
    private void setupAdapter(ArrayList<NavigationItem> items) {
        adapter = new HomeModuleGridAdapter(getActivity(),
                R.layout.home_module_grid_item,
                items);
        moduleGrid.setAdapter(adapter);
        setLoadingState(false, getApp().getCurrentUser());
    }

    /**
     * Later loads reuse the attached adapter and only swap its items.
     */
    private void refreshAdapter(ArrayList<NavigationItem> items) {
        adapter.updateList(items);
        setLoadingState(false, getApp().getCurrentUser());
    }

    /**
     * Returns without loading in four cases: detached from its activity, no payload, assets not
     * all ready, or a home page module for the current user, which replaces the grid. Only when
     * all checks pass is the list built off the main thread.
     */
    public void reloadModules() {
        // getActivity() is null when the fragment is detached, so nothing is loaded then.
        if(getActivity() == null || !PayloadRepository.isPayloadReady()) {
            // cannot load modules if no payload to load
        } else {
            if(!getApp().areAllAssetsReady())
                return; // wait until the assets are ready

            if(PayloadRepository.getPayload().getPartnerClient().hasHomePagePartnerClientModule(getApp().getCurrentUser()))
                return; // the home page module is shown instead of the module grid

            new AsyncTask<Void, Void, ArrayList<NavigationItem>>() {

                @Override
                protected ArrayList<NavigationItem> doInBackground(Void... params) {
                    return loadModules(params);
                }

                @Override
                protected void onPostExecute(ArrayList<NavigationItem> result) {
                    showModules(result);
                }

                protected ArrayList<NavigationItem> loadModules(Void... params) {
                    return buildModuleNavigation();
                }

                // Runs on the main thread from onPostExecute; whether the grid already has an
                // adapter decides between updating it and creating one.
                protected void showModules(ArrayList<NavigationItem> result) {
                    // reload the page using the adapter
                    if(moduleGrid.getAdapter() != null) {
                        refreshAdapter(result);
                    } else {
                        setupAdapter(result);
                    }
                }
            }.execute();
        }
    }

    /**
     * The grid shows only when not loading and no home page module applies; showGrid stays true
     * while the payload is missing. For example, loading false with a ready payload that has a
     * home page module hides both the spinner and the grid.
     */
    public void setLoadingState(boolean loading, User user) {
        if(loadingIndicator != null && moduleGrid != null) {
            loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            // hide the module grid while loading or when the home page module is shown instead

            boolean showGrid = true;
            if(PayloadRepository.isPayloadReady()) {
                if(PayloadRepository.getPayload().getPartnerClient().hasHomePagePartnerClientModule(user)) {
                    showGrid = false; // show the HomeModule instead of the list
                } else {
                    showGrid = true;
                }
            }

            moduleGrid.setVisibility(!loading && showGrid ? View.VISIBLE : View.GONE);
        }
    }
}
