package app.coordinator;

import app.icon.PulsePainter;

/**
	Reports whether the main frame's errors tab, if present, is ready.
*/
final class CloseGuard extends PulsePainter
	{
	private MainFrame frame = null;
	CloseGuard(MainFrame frame)
		{
		this.frame = frame;
		}

	@Override
	public final boolean isActive()
		{
		if (frame.errorsTab != null && !frame.errorsTab.hasErrors())
			return false;
		return true;
		}
	}
//--------------------------------------------------------------------------------

/* End of file CloseGuard.java */
