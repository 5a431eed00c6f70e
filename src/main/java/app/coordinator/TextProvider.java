package app.coordinator;

import app.icon.Localizer;
import app.icon.ResourceSuffix;

/**
	Provides localized text from the MainFrame.
*/
final class TextProvider implements Localizer
	{
	/** Host frame. */
	private MainFrame frame = null;

	/** Instantiate with host frame reference. */
	TextProvider(MainFrame frame)
		{
		this.frame = frame;
		}

	/** Looks up the text resource for the given key. */
	@Override
	public final String getString(String ins)
		{
		String text = null;

		text = frame.lookup(ins, ResourceSuffix.TEXT);

		return text;
		}
	}
//--------------------------------------------------------------------------------

/* End of file TextProvider.java */
