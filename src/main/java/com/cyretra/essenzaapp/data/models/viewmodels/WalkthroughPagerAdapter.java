package com.cyretra.essenzaapp.data.models.viewmodels;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyretra.essenzaapp.download.FileUtility;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * One walkthrough page per help tutorial URL. Each page is registered with the JazzyViewPager,
 * which needs the page objects for its transitions.
 */
public class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> urls;
    private JazzyViewPager viewPager;

    public WalkthroughPagerAdapter(FragmentManager fragmentManager, ArrayList<String> urls, JazzyViewPager viewPager) {
        super(fragmentManager);
        this.urls = urls;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        return WalkthroughPageFragment.newInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(page, position);
        return page;
    }

    /**
     * Shows one tutorial page in a web view. The URL names a file of the tutorial directory
     * (files/tutorial/), e.g. "page1.html", where the bundled or downloaded tutorial is unpacked.
     */
    public static class WalkthroughPageFragment extends Fragment {
        private static final String URL_KEY = "url";

        public static WalkthroughPageFragment newInstance(String url) {
            WalkthroughPageFragment fragment = new WalkthroughPageFragment();
            Bundle arguments = new Bundle();
            arguments.putString(URL_KEY, url);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            // Off by default from API 30; the pages are files of the app.
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl("file://" + FileUtility.getFilesDirectory(getActivity()).getPath()
                    + "/tutorial/" + getArguments().getString(URL_KEY));
            return webView;
        }
    }
}
