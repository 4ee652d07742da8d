/*
 * Holds a set of named colour values for the app's screens, one String per UI element. The values
 * are grouped by area: brand bar, toolbar, left navigation, home tiles and home background, help
 * dialog and its buttons, the new badge and the activity indicator. Every field is private and
 * reached only through a plain getter and setter pair, with no parsing, defaults or checks. Each
 * value is therefore kept exactly as set and reads back as null until set. AppSettings holds one
 * instance of this class through its Colors field.
 */
package com.cyretra.essenzaapp.data.models.core;

/**
 * Fields use PascalCase names. Gson, which the sibling models use for toJson, maps fields to JSON
 * keys by their exact names by default, so renaming a field here would change that key whenever
 * this object passes through Gson.
 */
public class AppColors {
    /**
     * The brand bar carries four values: a foreground/background pair plus a Reverse pair. The two
     * pairs are stored independently, and nothing here derives one from the other.
     */
    private String BrandBarForeground;
    private String BrandBarBackground;
    private String BrandBarReverseForeground;
    private String BrandBarReverseBackground;
    /**
     * Toolbar colours are declared background first, unlike the other pairs. Declaration order has
     * no effect on access, since each value is read by its own getter.
     */
    private String ToolBarBackground;
    private String ToolBarForeground;
    /**
     * Left navigation has a normal pair, a selected pair, and a bottom bar background with no
     * matching foreground.
     */
    private String LeftNavForeground;
    private String LeftNavBackground;
    private String LeftNavSelectedForeground;
    private String LeftNavSelectedBackground;
    private String LeftNavBottomBarBackground;
    /**
     * Home tiles follow the same normal and Reverse pairing as the brand bar. HomeBackground
     * stands alone with no foreground partner.
     */
    private String HomeTileForeground;
    private String HomeTileBackground;
    private String HomeTileReverseForeground;
    private String HomeTileReverseBackground;
    private String HomeBackground;
    /**
     * The help group holds one dialog background, two bullet colours (normal and selected), and a
     * foreground/background pair for each of the primary and secondary buttons.
     */
    private String HelpDialogBackground;
    private String HelpBullets;
    private String HelpBulletsSelected;
    private String HelpPrimaryButtonForeground;
    private String HelpPrimaryButtonBackground;
    private String HelpSecondaryButtonForeground;
    private String HelpSecondaryButtonBackground;
    /**
     * The new badge repeats the four-value normal and Reverse layout.
     */
    private String NewBadgeForeground;
    private String NewBadgeBackground;
    private String NewBadgeReverseForeground;
    private String NewBadgeReverseBackground;
    /**
     * The activity indicator has only a foreground value.
     */
    private String ActivityIndicatorForeground;

    /**
     * Each getter returns the stored String unchanged, including null when its setter was never
     * called.
     */
    public String getBrandBarForeground() {
        return BrandBarForeground;
    }

    /**
     * Setters accept any String, null or empty included. No colour format is checked, so each
     * value keeps whatever form the caller supplied.
     */
    public void setBrandBarForeground(String BrandBarForeground) {
        this.BrandBarForeground = BrandBarForeground;
    }

    public String getBrandBarBackground() {
        return BrandBarBackground;
    }

    public void setBrandBarBackground(String BrandBarBackground) {
        this.BrandBarBackground = BrandBarBackground;
    }

    public String getBrandBarReverseForeground() {
        return BrandBarReverseForeground;
    }

    public void setBrandBarReverseForeground(String BrandBarReverseForeground) {
        this.BrandBarReverseForeground = BrandBarReverseForeground;
    }

    public String getBrandBarReverseBackground() {
        return BrandBarReverseBackground;
    }

    public void setBrandBarReverseBackground(String BrandBarReverseBackground) {
        this.BrandBarReverseBackground = BrandBarReverseBackground;
    }

    public String getToolBarBackground() {
        return ToolBarBackground;
    }

    public void setToolBarBackground(String ToolBarBackground) {
        this.ToolBarBackground = ToolBarBackground;
    }

    public String getToolBarForeground() {
        return ToolBarForeground;
    }

    public void setToolBarForeground(String ToolBarForeground) {
        this.ToolBarForeground = ToolBarForeground;
    }

    public String getLeftNavForeground() {
        return LeftNavForeground;
    }

    public void setLeftNavForeground(String LeftNavForeground) {
        this.LeftNavForeground = LeftNavForeground;
    }

    public String getLeftNavBackground() {
        return LeftNavBackground;
    }

    public void setLeftNavBackground(String LeftNavBackground) {
        this.LeftNavBackground = LeftNavBackground;
    }

    public String getLeftNavSelectedForeground() {
        return LeftNavSelectedForeground;
    }

    public void setLeftNavSelectedForeground(String LeftNavSelectedForeground) {
        this.LeftNavSelectedForeground = LeftNavSelectedForeground;
    }

    public String getLeftNavSelectedBackground() {
        return LeftNavSelectedBackground;
    }

    public void setLeftNavSelectedBackground(String LeftNavSelectedBackground) {
        this.LeftNavSelectedBackground = LeftNavSelectedBackground;
    }

    public String getLeftNavBottomBarBackground() {
        return LeftNavBottomBarBackground;
    }

    public void setLeftNavBottomBarBackground(String LeftNavBottomBarBackground) {
        this.LeftNavBottomBarBackground = LeftNavBottomBarBackground;
    }

    public String getHomeTileForeground() {
        return HomeTileForeground;
    }

    public void setHomeTileForeground(String HomeTileForeground) {
        this.HomeTileForeground = HomeTileForeground;
    }

    public String getHomeTileBackground() {
        return HomeTileBackground;
    }

    public void setHomeTileBackground(String HomeTileBackground) {
        this.HomeTileBackground = HomeTileBackground;
    }

    public String getHomeTileReverseForeground() {
        return HomeTileReverseForeground;
    }

    public void setHomeTileReverseForeground(String HomeTileReverseForeground) {
        this.HomeTileReverseForeground = HomeTileReverseForeground;
    }

    /**
     * Reverse getters read only their own field. They neither swap with nor fall back to the
     * normal pair when unset.
     */
    public String getHomeTileReverseBackground() {
        return HomeTileReverseBackground;
    }

    public void setHomeTileReverseBackground(String HomeTileReverseBackground) {
        this.HomeTileReverseBackground = HomeTileReverseBackground;
    }

    public String getHomeBackground() {
        return HomeBackground;
    }

    public void setHomeBackground(String HomeBackground) {
        this.HomeBackground = HomeBackground;
    }

    public String getHelpDialogBackground() {
        return HelpDialogBackground;
    }

    public void setHelpDialogBackground(String HelpDialogBackground) {
        this.HelpDialogBackground = HelpDialogBackground;
    }

    public String getHelpBullets() {
        return HelpBullets;
    }

    public void setHelpBullets(String HelpBullets) {
        this.HelpBullets = HelpBullets;
    }

    public String getHelpBulletsSelected() {
        return HelpBulletsSelected;
    }

    public void setHelpBulletsSelected(String HelpBulletsSelected) {
        this.HelpBulletsSelected = HelpBulletsSelected;
    }

    public String getHelpPrimaryButtonForeground() {
        return HelpPrimaryButtonForeground;
    }

    public void setHelpPrimaryButtonForeground(String HelpPrimaryButtonForeground) {
        this.HelpPrimaryButtonForeground = HelpPrimaryButtonForeground;
    }

    public String getHelpPrimaryButtonBackground() {
        return HelpPrimaryButtonBackground;
    }

    public void setHelpPrimaryButtonBackground(String HelpPrimaryButtonBackground) {
        this.HelpPrimaryButtonBackground = HelpPrimaryButtonBackground;
    }

    public String getHelpSecondaryButtonForeground() {
        return HelpSecondaryButtonForeground;
    }

    public void setHelpSecondaryButtonForeground(String HelpSecondaryButtonForeground) {
        this.HelpSecondaryButtonForeground = HelpSecondaryButtonForeground;
    }

    public String getHelpSecondaryButtonBackground() {
        return HelpSecondaryButtonBackground;
    }

    public void setHelpSecondaryButtonBackground(String HelpSecondaryButtonBackground) {
        this.HelpSecondaryButtonBackground = HelpSecondaryButtonBackground;
    }

    public String getNewBadgeForeground() {
        return NewBadgeForeground;
    }

    public void setNewBadgeForeground(String NewBadgeForeground) {
        this.NewBadgeForeground = NewBadgeForeground;
    }

    public String getNewBadgeBackground() {
        return NewBadgeBackground;
    }

    public void setNewBadgeBackground(String NewBadgeBackground) {
        this.NewBadgeBackground = NewBadgeBackground;
    }

    public String getNewBadgeReverseForeground() {
        return NewBadgeReverseForeground;
    }

    public void setNewBadgeReverseForeground(String NewBadgeReverseForeground) {
        this.NewBadgeReverseForeground = NewBadgeReverseForeground;
    }

    public String getNewBadgeReverseBackground() {
        return NewBadgeReverseBackground;
    }

    public void setNewBadgeReverseBackground(String NewBadgeReverseBackground) {
        this.NewBadgeReverseBackground = NewBadgeReverseBackground;
    }

    public String getActivityIndicatorForeground() {
        return ActivityIndicatorForeground;
    }

    public void setActivityIndicatorForeground(String ActivityIndicatorForeground) {
        this.ActivityIndicatorForeground = ActivityIndicatorForeground;
    }
}
