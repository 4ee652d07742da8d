/*
 * Static helpers that ask the main activity's support fragment manager which fragment is showing
 * in the content frame, mostly by comparing its tag with fixed tag names, and that fetch
 * particular fragments by tag. setMainActivity must be called before anything else, since every
 * lookup goes through the stored activity.
 */
package com.cyretra.essenzaapp.download;

import android.support.v4.app.Fragment;

import com.cyretra.essenzaapp.EssenzaActivity;
import com.cyretra.essenzaapp.views.BraintreeCommerceTransactionFragment;
import com.cyretra.essenzaapp.views.CordovaModuleFragment;
import com.cyretra.essenzaapp.views.HomeFragment;

import memberclicks.aira.org.R;

    public class FragmentUtility {

        /**
         * Shared by all helpers and kept until another setMainActivity call replaces it.
         */
        private static EssenzaActivity mainActivity;

        public static void setMainActivity(EssenzaActivity activity) {
            mainActivity = activity;
        }

        /**
         * The tag comparison ignores case. With nothing in the content frame the tag is empty and
         * no check matches.
         */
        public static boolean isCurrentFragment(String tag) {
            String currentContentFragmentTagName = getCurrentFragmentTag();
            return currentContentFragmentTagName.equalsIgnoreCase(tag);
        }

        public static boolean isHomeFragment() {
            return isCurrentFragment("Home_Fragment");
        }

        // Return true if the current content fragment is a module fragment whose module is the home page.
        public static boolean isHomePageShowing() {
            CordovaModuleFragment homePageView = getModuleFragment();
            return isModuleFragment() && homePageView != null && homePageView.getPartnerClientModule() != null &&
                    homePageView.getPartnerClientModule().isHomePageSystemType();
        }

        public static boolean isSettingsFragment() {
            return isCurrentFragment("Settings_Fragment");
        }

        public static boolean isNotificationHistoryFragment() {
            return isCurrentFragment("Notification_History_Fragment");
        }

        public static boolean isCommerceTransactionFragment() {
            return isCurrentFragment("Commerce_Transaction_Fragment");
        }

        public static boolean isModuleOrNotificationFragment() {
            return isModuleFragment() || isNotificationFragment();
        }

        public static boolean isModuleFragment() {
            String tagName = getCurrentFragmentTag();
            // This is a prefix match, so any tag beginning with Module_Fragment counts.
            return tagName.startsWith("Module_Fragment");
        }

        public static boolean isNotificationFragment() {
            // Only the notification history screen counts as a notification fragment.
            return isNotificationHistoryFragment();
        }

        /**
         * The settings, notification history, commerce transaction and debug screens count as top
         * level; home and module screens do not.
         */
        public static boolean isTopLevelFragment() {
            return isSettingsFragment()
                    || isNotificationFragment()
                    || isCommerceTransactionFragment()
                    || isCurrentFragment("Debug_Fragment");
        }

        public static HomeFragment getHomeFragment() {
            // Looked up by tag, so it can return the home fragment even when another fragment
            // fills the content frame, and returns null if none was added with that tag.
            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("Home_Fragment");
            return (HomeFragment) fragment;
        }

        // returns the current content fragment if it's a module or notification fragment, otherwise null.
        public static CordovaModuleFragment getModuleFragment() {
            return !isModuleOrNotificationFragment() ? null : (CordovaModuleFragment) getContentFragment();
        }

        public static BraintreeCommerceTransactionFragment getCommerceTransactionView() {
            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("Commerce_Transaction_Fragment");
            return (BraintreeCommerceTransactionFragment) fragment;
        }

        public static Fragment getContentFragment() {
            // Returns whatever fragment occupies R.id.content_frame, or null when the frame is
            // empty.
            return mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }

        public static String getCurrentFragmentTag() {
            Fragment contentFragment = getContentFragment();
            return (contentFragment != null) ? contentFragment.getTag() : "";
        }

        public static void executePendingTransactions() {
            // Runs queued fragment transactions now; any exception is reported and logged, not
            // rethrown.
            try {
                mainActivity.getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                CrashReporter.logException(e);
                Logger.error("FragmentUtility", "Error calling executePendingTransactions!", e);
            }
        }
    }// end class
