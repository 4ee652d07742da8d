/*
 * A dialog that pages through help tutorial pages listed in the payload's app settings, with a
 * circle page indicator, a Next button and an Exit button. The indicator is bound to the pager,
 * and its page-change listener hides Next on the last page and shows it elsewhere, swapping which
 * button gets the primary colors. Next on the last page, Exit, and a missing payload all end in
 * dismissWalkthrough, which calls exitListener when one is set and then dismisses the dialog.
 */
package com.cyretra.essenzaapp.views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyretra.essenzaapp.data.models.viewmodels.IWalkthroughDialogExitListener;
import com.cyretra.essenzaapp.data.models.viewmodels.WalkthroughPagerAdapter;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.ColorUtility;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import memberclicks.aira.org.R;

public class WalkthroughDialogFragment extends ProportionalDialogFragment {

    JazzyViewPager viewPager;
    WalkthroughPagerAdapter pagerAdapter;
    Button nextButton;
    Button exitButton;
    CirclePageIndicator pageIndicator;
    /**
     * Never assigned in this class, so it stays null unless other code sets it; dismissWalkthrough
     * skips the callback in that case.
     */
    IWalkthroughDialogExitListener exitListener;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_walkthrough_dialog, container, false);

        // With no payload, setup is skipped entirely and the inflated layout is returned without
        // any buttons or pager wired.
        if(!PayloadRepository.isPayloadReady()) {
            // dismiss the dialog if the data is not ready
            dismissWalkthrough();
        } else {
            pageIndicator = (CirclePageIndicator)rootView.findViewById(R.id.circle_page_indicator);

            // Order matters: setupPagerAdapter needs viewPager from setupPager, and it calls show
            // or hideNextButton, which use the buttons found in setupButtons. pageIndicator is
            // looked up first because setupPagerAdapter may hide it.
            setupPager(rootView);
            setupButtons(rootView);
            setupPagerAdapter();

            pageIndicator.setViewPager(viewPager);

            setupPageListener();

            applyColors();
        }

        return rootView;
    }

    private void applyColors() {
        // apply the colors
        rootView.setBackgroundColor(ColorUtility.getHelpDialogBackgroundColor());
        pageIndicator.setFillColor(ColorUtility.getHelpBulletsSelectedColor());
        pageIndicator.setPageColor(ColorUtility.getHelpBulletsColor());
    }

    private void setupPager(View rootView) {
        viewPager = (JazzyViewPager)rootView.findViewById(R.id.walkthrough_pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // ViewPager keeps this many pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(2); // keep 2 pages rendered off screen
    }

    /**
     * Exactly one URL hides the indicator and Next, leaving Exit as the only button in primary
     * colors; any other count, zero included, shows Next.
     */
    private void setupPagerAdapter() {
        // build the adapter from the help tutorial configuration
        ArrayList<String> urls = PayloadRepository.getPayload().getAppSettings().getHelpTutorialConfiguration();

        if(urls.size() == 1) {
            // only display the circle bullets for the page indicator if there are multiple pages
            pageIndicator.setVisibility(View.GONE);
            hideNextButton();
        } else {
            // if there are multiple pages, we need to show the next button;
            showNextButton();
        }

        pagerAdapter = new WalkthroughPagerAdapter(getChildFragmentManager(), urls, viewPager);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupButtons(View rootView) {
        nextButton = (Button)rootView.findViewById(R.id.walkthrough_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the last index: with 3 pages, index 2 dismisses and index 0
                // advances to 1. The move goes through the indicator, which moves its bound pager.
                if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                    // exit the dialog here if the next button is pressed on the last element;
                    // normally it'll just get hidden
                    dismissWalkthrough();
                } else {
                    // move to the next item
                    pageIndicator.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        exitButton = (Button)rootView.findViewById(R.id.walkthrough_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWalkthrough();
            }
        });
    }

    /**
     * The exit listener is notified before the dialog is dismissed.
     */
    private void dismissWalkthrough() {
        if(exitListener != null) {
            exitListener.onExit();
        }
        getDialog().dismiss();
    }

    private void setupPageListener() {
        // Set on the indicator, which forwards page changes from the pager bound to it, so this
        // must run after setViewPager.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no action for scrolled; just show the loaded page
            }

            @Override
            public void onPageSelected(int position) {
                // adjust the buttons based on the current position
                if(position == viewPager.getAdapter().getCount() - 1) {
                    hideNextButton();
                } else {
                    showNextButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no action for state
            }
        });
    }

    /**
     * While Next is visible, it takes the primary colors and Exit the secondary ones.
     */
    private void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);

        // apply the button colors
        exitButton.setBackgroundColor(ColorUtility.getHelpSecondaryButtonBackgroundColor());
        exitButton.setTextColor(ColorUtility.getHelpSecondaryButtonForegroundColor());
        nextButton.setBackgroundColor(ColorUtility.getHelpPrimaryButtonBackgroundColor());
        nextButton.setTextColor(ColorUtility.getHelpPrimaryButtonForegroundColor());
    }

    /**
     * With Next gone, Exit is the only remaining button and takes the primary colors.
     */
    private void hideNextButton() {
        nextButton.setVisibility(View.GONE);

        // apply the button colors
        exitButton.setBackgroundColor(ColorUtility.getHelpPrimaryButtonBackgroundColor());
        exitButton.setTextColor(ColorUtility.getHelpPrimaryButtonForegroundColor());
    }
}
