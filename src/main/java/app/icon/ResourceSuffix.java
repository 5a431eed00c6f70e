package app.icon;

public enum ResourceSuffix
{
	/*
	 * Text to display as a label in a component or description of a button, etc
	 */
	TEXT("_text"),

	/*
	 * Tip to display under a component when hovering over an icon
	 */
    TOOLTIP("_hover"),

	/**
     * Mnemonic for the enlisted component
     */
    MNEMONIC("_hotkey"),

    /**
     * Keystroke required for enlisted component.  Applies only to clickable items
     */
    ACCELERATOR("_shortcut"),

	/**
     * Generic icon for an entity / object used in a button
     */
    ICON("_icon"),

	ICON_DISABLED("_icon_gray"),

	/**
     * Applies only to menus
     */
    ICON_MENU("_icon_menu"),

	ICON_PRESSED("_icon_press"),

	ICON_ROLLOVER("_icon_roll"),

	ICON_SELECTED("_icon_hilite"),

	ICON_DISABLED_SELECTED("_icon_hilite_gray"),

	ICON_ROLLOVER_SELECTED("_icon_hilite_roll");


    private String suffix = null;

    ResourceSuffix(final String suffix)
    {
    	this.suffix = suffix;
    }

    public final String getSuffix() { return(suffix); }

}
