/*
 * Shows the app's debug log in a text view and offers buttons to refresh, clear and share it, to
 * flip three static debug switches held by Logger and CordovaModuleFragment, to show or hide the
 * controls panel, and to log the user out. Each toggle handler flips its flag, logs and toasts the
 * new state, then calls updateToggleLabels so every button names the action its next click would
 * take. The shown text is a snapshot from the last refresh and is not updated on its own.
 */
package com.cyretra.essenzaapp.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyretra.essenzaapp.EssenzaApplication;
import com.cyretra.essenzaapp.download.Logger;

import memberclicks.aira.org.R;

public class DebugFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why refreshLog checks it before writing.
     */
    private TextView debugOutput;
    /**
     * The three toggle buttons are kept as fields because updateToggleLabels rewrites their text
     * after every click.
     */
    private Button toggleConsoleLogsButton;
    private Button toggleWebviewDebuggingButton;
    private Button toggleSaveLogsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_debug, container, false);

        debugOutput = (TextView)rootView.findViewById(R.id.debug_output);

        Button refreshButton = (Button)rootView.findViewById(R.id.refresh_debug_log_button);
        Button clearButton = (Button)rootView.findViewById(R.id.clear_debug_log_button);
        Button shareButton = (Button)rootView.findViewById(R.id.share_debug_log_button);

        toggleConsoleLogsButton = (Button)rootView.findViewById(R.id.toggle_console_logs_button);
        toggleWebviewDebuggingButton = (Button)rootView.findViewById(R.id.toggle_webview_debugging_button);
        Button toggleControlsButton = (Button)rootView.findViewById(R.id.toggle_controls_button);
        toggleSaveLogsButton = (Button)rootView.findViewById(R.id.toggle_save_logs_button);
        // Declared final so the anonymous click listener below can capture it.
        final View controlsContainer = rootView.findViewById(R.id.debug_controls_container);
        Button clearAuthButton = (Button)rootView.findViewById(R.id.clear_user_auth_button);

        // Runs after all three toggle fields are assigned, since updateToggleLabels dereferences
        // each of them.
        refreshLog();
        updateToggleLabels();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLog();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLog();
                refreshLog();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the log file as a file Uri stream typed text/plain through a chooser
                // titled "Share log...".
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Logger.getLogFile()));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share log..."));
            }
        });

        toggleConsoleLogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again after setting it, so the log line and toast report the
                // new state; for example, if console logging was off it becomes on and the toast
                // says "Enabled".
                Logger.setConsoleLoggingEnabled(!Logger.isConsoleLoggingEnabled());
                Logger.log("DebugFragment", "toggling console logging enabled: " + Logger.isConsoleLoggingEnabled());
                Toast.makeText(getActivity(), Logger.isConsoleLoggingEnabled() ? "Enabled" : "Disabled", Toast.LENGTH_SHORT).show();
                updateToggleLabels();
            }
        });

        toggleWebviewDebuggingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the console toggle, but the flag lives statically in
                // CordovaModuleFragment.
                CordovaModuleFragment.setWebDebugEnabled(!CordovaModuleFragment.isWebDebugEnabled());
                Logger.log("DebugFragment", "toggling webview debugging enabled: " + CordovaModuleFragment.isWebDebugEnabled());
                Toast.makeText(getActivity(), CordovaModuleFragment.isWebDebugEnabled() ? "Enabled" : "Disabled", Toast.LENGTH_SHORT).show();
                updateToggleLabels();
            }
        });

        toggleSaveLogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.setSaveLogsEnabled(!Logger.isSaveLogsEnabled());
                Logger.log("DebugFragment", "toggling save logs for debug enabled: " + Logger.isSaveLogsEnabled());
                Toast.makeText(getActivity(), Logger.isSaveLogsEnabled() ? "Enabled" : "Disabled", Toast.LENGTH_SHORT).show();
                updateToggleLabels();
                // Also reloads the text view so that the line just logged appears if it was kept.
                refreshLog();
            }
        });

        toggleControlsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE becomes VISIBLE; any other state, INVISIBLE included, becomes GONE.
                controlsContainer.setVisibility(controlsContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        clearAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the fragment to be attached, since getActivity() is dereferenced, and
                // the application object to be an EssenzaApplication.
                EssenzaApplication app = (EssenzaApplication)getActivity().getApplication();
                app.logout(null);
            }
        });

        return rootView;
    }

    /**
     * Replaces the whole text with Logger's current log; does nothing before the view exists.
     */
    private void refreshLog() {
        if(debugOutput != null) {
            debugOutput.setText(Logger.getLogText());
        }
    }

    private void clearLog() {
        Logger.clearLog();
        refreshLog();
    }

    /**
     * Each label names the action a click performs: "Disable" when the flag is on, "Enable" when
     * off, so console logging on gives "Disable Console Logs".
     */
    private void updateToggleLabels() {
        toggleConsoleLogsButton.setText(String.format("%s Console Logs", Logger.isConsoleLoggingEnabled() ? "Disable" : "Enable"));
        toggleWebviewDebuggingButton.setText(String.format("%s Webview Debugging", CordovaModuleFragment.isWebDebugEnabled() ? "Disable" : "Enable"));
        toggleSaveLogsButton.setText(String.format("%s Save Logs For Debug", Logger.isSaveLogsEnabled() ? "Disable" : "Enable"));
    }
}
