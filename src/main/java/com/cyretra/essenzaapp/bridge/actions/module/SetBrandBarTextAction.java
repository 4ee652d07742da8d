package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

import org.apache.cordova.CordovaArgs;

/*
 * Sets the brand bar text.
 * Takes in a single parameter containing the text;
 * does nothing when it is missing.
 */
public class SetBrandBarTextAction extends UiThreadAction {

  /**
   * A present but non-string value is converted with optString before it is used as the text.
   */
  @Override
  protected void perform() {
    CordovaArgs args = getArgs();
    if (!args.isNull(0)) {
      String text = args.optString(0);
      getMainActivity().setBrandBarText(text);
    }
  }

}
