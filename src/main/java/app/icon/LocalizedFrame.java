package app.icon;

import static app.memory.MathUtil.isEmpty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A frame that holds one ResourceBundle and applies entries, keyed by a prefix plus a
 * ResourceSuffix, to Swing components. Every lookup returns null until a bundle loads.
 */
public class LocalizedFrame extends JFrame
{

	// //////////////////////////////////////////////////////////////////////////////////////////
    // String resource fetch routines
    // //////////////////////////////////////////////////////////////////////////////////////////

	/*
	 * Single letter or digit between 0-9 or A-Z, upper case preferred
	 */
	private static final char [] BASE_36 = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * This stays null until loadBundle first succeeds.
     */
    private ResourceBundle bundle = null;
    private Locale locale = null;

    public LocalizedFrame() {}

	public final boolean loadBundle(
		final String baseName,
		Locale desiredLocale)
    {
		if (isEmpty(baseName))
			return(false);

		// A null locale reloads the current one. On the first load it falls back to the platform
		// default.
		if (desiredLocale == null)
		{
			// No locale provided. If this the first time here, try to establish a desired
			// locale; otherwise reload this one
			desiredLocale = (locale != null) ? locale : Locale.getDefault();
		}

		try
		{
    		// getBundle throws when nothing matches. In that case the earlier bundle and locale
    		// stay in effect, because neither field has been assigned yet.
    		bundle = ResourceBundle.getBundle(baseName, desiredLocale, new BundleControl(this));

    		// Bundle load complete. If this is a new locale, adjust accordingly
    		if (!desiredLocale.equals(locale) )
			{
				locale = desiredLocale;
				// The frame's own locale is updated only after a successful load, and only when it
				// differs from the previous one.
				setLocale(locale);
			}

    		return(true); // All good!
    	}
		catch (MissingResourceException mre)
    	{
    		System.out.println("No resource " + mre);
    		return(false); // no resource
		}
	}

    public final Locale currentLocale() { return(locale); }

	/**
	 * Just get the string/value of specified key without added suffix
	 *
	 * @param key Key of string desired, without suffix
	 *
	 * @return String or property value, may be NULL for those not loaded
	 */
	public final String getString(final String key)
	{
		/*
		 * Is bundle loaded yet?
		 */
		if ((bundle == null) || (isEmpty(key)))
			return(null);

		String value = null;

		try
		{
			value = bundle.getString(key);
		}
		catch (MissingResourceException mre)
		{
			// No problemo - treat as null
		}

		return(value);
	}

	/**
	 * Fetch the specified lookup entry, plus a suffix, for the specified domain.  The suffix is
	 * defined to allow various options like _text, _icon, etc
	 *
	 * @param key Key of string desired, without suffix
	 * @param suffix Suffix to add, like "_text"
	 *
	 * @return String or property value, may be NULL for those not loaded
	 */
	public final String lookup(
		final String key,
		final ResourceSuffix suffix)
	{
		/*
		 * Is bundle loaded yet?
		 */
		if ((bundle == null) || (isEmpty(key)))
			return(null);

		String id;
		String value = null;

		try
		{
			id = key.trim() + (  (suffix == null) ? "" : suffix.getSuffix().trim());
			value = bundle.getString(id);
		}
		catch (MissingResourceException mre)
		{
			// Oops an exception?  Value is null!
			value = null;
		}

		/*
		 * Some entries do not include the "_text" tag; look for this as well if it was requested
		 * for nothing was found.
		 */
		if (isEmpty(value) && (suffix == ResourceSuffix.TEXT) )
		{
			try
			{
				id = key;
				value = bundle.getString(id);
			}
			catch (MissingResourceException mre2)
			{
				// Oops an exception?  Value is null!
				value = null;
			}
		}

		return(value);
	}

	/**
	 * Return the suffix's icon if one is found, optionally tinted and resized
	 *
	 * @param p Prefix for suffix / type
	 * @param suffix Type of icon desired; NULL to use the prefix alone
	 * @param desired Optional, size to use
	 * @param tinting Optional, tint color to apply
	 *
	 * @return ImageIcon or NULL if none found
	 */
	public final ScaledImageIcon loadIcon(
		final String p,
		final ResourceSuffix suffix,
		final Dimension desired,
		final Color tinting)
	{
		// -------------------------------------------------
		// Confirm suffix is valid
		// -------------------------------------------------
		if ((suffix != null) &&
			(suffix != ResourceSuffix.ICON) && (suffix != ResourceSuffix.ICON_DISABLED) &&
			(suffix != ResourceSuffix.ICON_MENU) && (suffix != ResourceSuffix.ICON_PRESSED) &&
			(suffix != ResourceSuffix.ICON_ROLLOVER) && (suffix != ResourceSuffix.ICON_SELECTED) &&
			(suffix != ResourceSuffix.ICON_DISABLED_SELECTED) &&
			(suffix != ResourceSuffix.ICON_ROLLOVER_SELECTED))
		{
			return(null);
		}

		String spec;

		// -------------------------------------------------
		// Do file exist?
		// -------------------------------------------------
		if (isEmpty(spec = lookup(p, suffix)))
		{
			return(null);
		}

		ScaledImageIcon icon;

		// -------------------------------------------------
		// Create image and return
		// -------------------------------------------------
		icon = loadImage(spec, desired, tinting);

		/*
		 * Value option is NULL when nothing found
		 */
		return(icon);
	}

	/**
	 * Listed type of messages only
	 *
	 * @param name May be NULL.  Key in string property file
	 * @param objects optional objects to format into the message; may be NULL
	 *
	 * @return The formatted string; NULL for nothing
	 */
	public final String getFormatted(
		final String name,
		final Object ...objects)
	{
		/*
		 * Is bundle loaded yet?
		 */
		if ((bundle == null) || (isEmpty(name)))
			return(null);

		String value = getString(name);

		// Unlike getMultiLine, the value always goes through MessageFormat, so single quotes in
		// the entry are treated as quoting.
		return( (isEmpty(value)) ? null : MessageFormat.format(value, objects) );
	}

	/**
	 * Supports multiple lines in a property string
	 * <p>
	 * Supports localizable tokens within each string
	 *
	 * @param name May be NULL.  Key in string property file
	 * @param objects Optional objects to format into the message
	 *
	 * @return The formatted string; NULL for nothing
	 */
	public final String getMultiLine(
		final String name,
		final Object ...objects)
	{
		/*
		 * Is bundle loaded yet?
		 */
		if ((bundle == null) || (isEmpty(name)))
			return(null);

		StringBuilder sb = new StringBuilder();
		String line;

		// -------------------------------------------------
		// Support a simple multi-line approach via different area lines, indexed based on a suffix
		// such as "id_line_0 - text", "id_line_1 - text" etc
		// -------------------------------------------------
		for (char suffix : BASE_36)
		{
			if (!isEmpty(line = getString(name + "_line_" + suffix)))
			{
				// ---------------------------------------------
				// Does this line contain localizable tokens?
				// ---------------------------------------------
				if ((line.indexOf('{') >= 0) && (line.indexOf('}') >= 0) &&
					(objects != null) && (objects.length > 0))
				{
					line = MessageFormat.format(line, objects);
				}

				// ---------------------------------------------
				// When required, insert line separator
				// ---------------------------------------------
				if (sb.length() > 0)
					sb.append(System.lineSeparator());

				// ---------------------------------------------
				// Record this line
				// ---------------------------------------------
				sb.append(line);
			}
		}

		// This returns an empty string, not null, when no numbered lines exist, so getSingleLine's
		// null check only catches an unloaded bundle or an empty name.
		return(sb.toString());
	}

	/**
	 * Same as getMultiLine, but remove CR/LF and replace with one space.
	 * <p>
	 * Supports localizable tokens within each string
	 *
	 * @param name May be NULL.  Key in string property file
	 * @param objects Optional objects to format into the message
	 *
	 * @return The formatted string; NULL for nothing
	 */
	public final String getSingleLine(
		final String name,
		final Object ...objects)
	{
		String value;

		if ((value = getMultiLine(name, objects)) == null)
			return(value);

		// Each CR and LF becomes its own space, so a CRLF separator turns into two spaces:
		// "a\r\nb" becomes "a  b".
		return(value.replace('\r', ' ').replace('\n', ' '));
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
    // Helper routines to set various options on a Swing component - tooltip, icon
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * A safe way to apply a tool tip, through the lookup mechanism
     *
     * @param jc Component that can support a tootlip
     * @param p Lookup prefix
     *
     * @return The component passed
     */
    public final JComponent applyTooltip(
    	final JComponent jc,
    	final String p)
    {
    	/*
    	 * In case called by custom entity
    	 */
    	if ((jc == null) || (isEmpty(p)))
    		return(jc);

    	/*
    	 * Get descriptor or ID of text; if no specific tooltip, use the API here and the desired
    	 * tooltip is the regular text
    	 */
    	String string;

		// An empty or missing tooltip falls back to the TEXT entry. If that is also missing, null
		// is applied, which removes the tooltip.
		if ((string = lookup(p, ResourceSuffix.TOOLTIP)) == null || (string.length() <= 0))
        {
    		string = lookup(p, ResourceSuffix.TEXT);
        }

    	/*
    	 * Finish
    	 */
    	jc.setToolTipText(string);
    	return(jc);
    }

    /**
     * Apply text, icon, and tool tip for buttons / components using the java.swing.AbstractButton
     * class - like JMenuItem, JButton, etc.
     * <p>
     * Shortcuts (accelerators) are not supported here - see the alternative that supports menu items.
     * <p>
     * Similarly, handle the mnemonic bits so that users can speed things along with alt-c, etc
     *
     * @param c Button
     * @param p Prefix / ID for element
     * @param desired Optional, size to use for icons
     * @param tinting Optional, tint color to apply to icons
     *
     * @return The component passed
     */
    public final AbstractButton applyToButton(
		final AbstractButton c,
		final String p,
		final Dimension desired,
		final Color tinting)
	{
		/*
		 * In case called by custom entity
		 */
		if ((c == null) || (isEmpty(p)))
			return(c);

    	/*
    	 * Handle icons
    	 */
    	String id;
    	Icon icon;

    	applyTooltip(c, p);

    	/*
    	 * Apply text next
    	 */
    	c.setText(lookup(p, ResourceSuffix.TEXT));

    	/*
    	 * Apply mnemonics
    	 */
    	if (!isEmpty(id = lookup(p, ResourceSuffix.MNEMONIC)))
    	{
			// Only the first character of the entry is used. A character with no key code leaves
			// the mnemonic unchanged.
			final int key = KeyEvent.getExtendedKeyCodeForChar(id.codePointAt(0));

			if ((key != 0) && (key != KeyEvent.VK_UNDEFINED))
			{
				c.setMnemonic(key);
			}
    	}

		// -------------------------------------------------
		// Icons setup
		// -------------------------------------------------
		icon = loadIcon(p, ResourceSuffix.ICON, desired, tinting);
		// This is set even when null, so a missing ICON entry clears any icon already on the
		// button. The state icons below are set only when found, so existing ones are kept.
		c.setIcon(icon);

    	if (  ((icon = loadIcon(p, ResourceSuffix.ICON_DISABLED, desired, tinting)) != null) )
			c.setDisabledIcon(icon);

    	if (  ((icon = loadIcon(p, ResourceSuffix.ICON_PRESSED, desired, tinting)) != null) )
			c.setPressedIcon(icon);

    	if (  ((icon = loadIcon(p, ResourceSuffix.ICON_ROLLOVER, desired, tinting)) != null) )
			c.setRolloverIcon(icon);

    	if (  ((icon = loadIcon(p, ResourceSuffix.ICON_SELECTED, desired, tinting)) != null) )
			c.setSelectedIcon(icon);

    	if (  ((icon = loadIcon(p, ResourceSuffix.ICON_DISABLED_SELECTED, desired, tinting)) != null) )
			c.setDisabledSelectedIcon(icon);

    	if (  ((icon = loadIcon(p, ResourceSuffix.ICON_ROLLOVER_SELECTED, desired, tinting)) != null) )
			c.setRolloverSelectedIcon(icon);

		return(c);
	}

    /**
     * Special handle for menu items, add icons and shortcut keys
     *
     * @param jmi Menu item
     * @param p ID of entity
     * @param desired Preferred icon size
     * @param tinting Optional, tint color to apply to icons
     * @return JMenuItem passed
     */
    public final JMenuItem applyToMenuItem(
    	final JMenuItem jmi,
    	final String p,
		final Dimension desired,
		final Color tinting)
    {
		String id;
    	KeyStroke ks;

		/*
		 * In case called by custom entity
		 */
		if (isEmpty(p))
			return(jmi);

		// -------------------------------------------------
		// Apply general settings first
		// -------------------------------------------------
    	applyToButton(jmi, p, desired, tinting);

		/*
		 * Now add accelerators / shortcuts
		 */
		if ( (!isEmpty(id = lookup(p, ResourceSuffix.ACCELERATOR))) &&
			 ((ks = KeyStroke.getKeyStroke(id)) != null) )
		{
			jmi.setAccelerator(ks);
		}

		// -------------------------------------------------
		// Then menu exclusive icon
		// -------------------------------------------------
		final Icon menuIcon = loadIcon(p, ResourceSuffix.ICON_MENU, desired, tinting);

		// This must come after applyToButton, because the menu-only icon replaces the general ICON
		// it set.
		if (menuIcon != null)
			jmi.setIcon(menuIcon);
		return(jmi);
	}

    /**
	 * Apply text, icon, mnemonic and tool tip for labels.
	 *
	 * @param c Label
	 * @param p Prefix / ID for element
	 * @param desired Preferred icon size
	 * @param tinting Optional, tint color to apply to icons
	 *
	 * @return The component passed
	 */
	public final JLabel applyToLabel(
		final JLabel c,
		final String p,
		final Dimension desired,
		final Color tinting)
	{
		/*
		 * In case called by custom entity
		 */
		if ((c == null) || (isEmpty(p)))
			return(c);

    	/*
    	 * Handle icons
    	 */
    	String id;
    	Icon icon;

    	applyTooltip(c, p);

    	/*
    	 * Apply text next
    	 */
    	c.setText(lookup(p, ResourceSuffix.TEXT));

    	/*
    	 * Apply mnemonics
    	 */
    	if (!isEmpty(id = lookup(p, ResourceSuffix.MNEMONIC)))
    	{
			final int key = KeyEvent.getExtendedKeyCodeForChar(id.codePointAt(0));

			if ((key != 0) && (key != KeyEvent.VK_UNDEFINED))
			{
				c.setDisplayedMnemonic(key);
			}
    	}

		// -------------------------------------------------
		// Icons setup
		// -------------------------------------------------
		icon = loadIcon(p, ResourceSuffix.ICON, desired, tinting);
		c.setIcon(icon);

		return(c);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
    // Internal helper routines
    // //////////////////////////////////////////////////////////////////////////////////////////

	public final URL findResource(String src)
	{
		if (isEmpty(src))
			return(null);

		// The path resolves against the package of the runtime class, which may be a subclass. A
		// leading "/" resolves from the classpath root.
		return(getClass().getResource(src));
	}

	/**
	 * Locate the resource, assuming that the lookup is itself resource able.  If not, then this fails (returns NULL).
	 *
	 * @param msg Lookup ID key
	 *
	 * @return URL to location found, or NULL for error
	 */
	public final URL findLocalizedResource(final String msg)
	{
		if (isEmpty(msg))
			return(null);

		String src = getString(msg);

		// The bundle value is itself a resource path, which is resolved like findResource.
		if (src == null)
			return(null);

		return(getClass().getResource(src));
	}

	public final ScaledImageIcon loadImage(
			final String src,
			final Dimension size,
			final Color tint)
	{
		final URL loc;

		if ((loc = findResource(src)) == null)
			return(null);

		ScaledImageIcon imageicon = null;
		Object obj = null;
		Toolkit kit;
		Image img;

		try
		{
			// Image content arrives either as an Image or as an ImageProducer. Any other type, or
			// an IOException, is printed and yields null.
			obj = loc.getContent();

			if (obj instanceof Image)
			{
				img = (Image)obj;
				imageicon = new ScaledImageIcon(img);
			}
			else if (obj instanceof ImageProducer)
			{
				kit = Toolkit.getDefaultToolkit();
				img = kit.createImage((ImageProducer)obj);
				imageicon = new ScaledImageIcon(img);
			}
			else
			{
				System.out.println("Unrecognized content " + obj);
			}
		}
		catch (IOException ex)
		{
			System.out.println("Unable to load " + loc);
		}

		/*
		 * Adjust the icon when required
		 */
		if (imageicon != null)
		{
			if (tint != null)
				imageicon.setTint(tint);

			// The size is applied only when both width and height are positive, so a zero or
			// negative size keeps the image's own dimensions. Tint is applied before size.
			if ((size != null) && (size.getWidth() > 0.0) && (size.getHeight() > 0.0))
				imageicon.setSize(size);
		}

		return(imageicon);
	}

}
