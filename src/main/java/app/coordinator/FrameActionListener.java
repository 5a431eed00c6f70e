package app.coordinator;

import app.icon.Localizer;
import app.icon.NavigationPane;

import java.awt.event.ActionEvent;

/**
	Action handler that, after the default handling, updates the
	guidance highlight of the main frame.
*/
final class FrameActionListener extends NavigationPane
	{
	private MainFrame frame = null;
	FrameActionListener(MainFrame frame, Localizer strg)
		{
		super(strg);

		this.frame = frame;
		}

	/**
		Override updates the guidance highlight after the default handling.
	*/
	@Override
	public final void actionPerformed(ActionEvent evt) 
		{
		super.actionPerformed(evt);
		frame.updateGuidanceHighlight();
		}
		
	}
//--------------------------------------------------------------------------------

/* End of file FrameActionListener.java */
