package app.icon;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import app.ini.IniFile;
import app.memory.MathUtil;
import app.memory.MemoryMonitorThread;

/**
 * General class to register core platform windows and provide a simple 
 * access-by-ID scheme.
 */
public abstract class WindowRegistry implements ComponentListener, WindowListener {

	private String title = null;
	private boolean closing = false;
	private boolean initialized = false;
	
	private Hashtable framesByName = null;
	protected Hashtable shownFrames = null;
	protected MemoryMonitorThread cache = null;

	/**
	 * Instantiate a new window registry.
	 * 
	 * @param center unused
	 */
	protected WindowRegistry(final boolean center) {
		super();
		framesByName = new Hashtable();
		shownFrames = new Hashtable();
		closing = false;
		initialized = false;
		
		// apply the system look and feel on the event thread
		SwingUtilities.invokeLater(() -> {
			try {
				final String lafName = UIManager.getSystemLookAndFeelClassName();
				UIManager.setLookAndFeel(lafName);
			}
			catch (Exception e) { }
		});
	}
	
	/**
	 * Request a forced garbage collection. This will call 
	 * {@link MemoryMonitorThread#requestCollect()} if a memory-monitor thread is 
	 * present; otherwise, the method simply runs {@link System#gc()}.
	 * 
	 * @see java.lang.Runtime#gc()
	 * @see  MemoryMonitorThread
	 */
	public final void releaseMemory() {
		// cache only selects which collection path runs. requestCollect is called statically.
		if (cache!=null)
			MemoryMonitorThread.requestCollect();
		else
			System.gc();
	}
	
	public final ScalableWindow findFrame(String name) {
		if (framesByName==null || name==null || name.length()<=0)
			return null;
		Object o;
		// A name maps to a single window or to a Vector. For a Vector, the first entry is
		// returned.
		if ((o = framesByName.get(name)) instanceof ScalableWindow)
			return (ScalableWindow)o;
		if (o instanceof Vector && ((Vector)o).size()>0)
			return (ScalableWindow)((Vector)o).elementAt(0);
		return null;
	}
	
	/**
	 * Registers a frame with the application map of registered frames. Does 
	 * nothing if no valid window identifier is specified.
	 * 
	 * @param f registered frame
	 */
	public final void register(final ScalableWindow f) {
		String name;
		// A window without a name is never registered or listened to, so it never triggers
		// disposal.
		if ((name = f.getWindowName())==null || name.length()<=0)
			return;
		IniFile.putMulti(framesByName, name, f);
		// Only tracked windows can hold off disposeAllFrames.
		if (f.isTracked())
			IniFile.putMulti(shownFrames, name, f);
		f.setRegistry(this);
		f.addComponentListener(this);
		f.addWindowListener(this);
	}

	public final void unregister(final ScalableWindow f) {
		if (f==null)
			return;
		String name;
		if (MathUtil.isNonEmpty(name = f.getWindowName())) {
			if (framesByName!=null)
				IniFile.removeMulti(framesByName, (Object)name, (Object)f);
			if (shownFrames!=null)
				IniFile.removeMulti(shownFrames, (Object)name, (Object)f);
		}
		f.setRegistry(null);
		f.removeComponentListener(this);
		f.removeWindowListener(this);
	}

	/**
	 * Helper method for cleanup. Unless a tracked frame is still showing, 
	 * hides, removes and disposes all registered frames.
	 */
	protected void disposeAllFrames() {
		if (shownFrames==null)
			;
		else {
			// If any tracked window is still showing, nothing is disposed or cleared.
			Enumeration e = shownFrames.elements();
			ScalableWindow fi;
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (o instanceof Vector) {
					for (Object v : (Vector)o)
						if ((fi = (ScalableWindow)v).isShowing())
							return;
				}
				else if ((fi = (ScalableWindow)o).isShowing())
					return;
			}
		}
		WindowRegistry ap = this;
		if (framesByName!=null) {
			// Hashtable's elements() enumeration is not fail-fast, so removing entries during this
			// walk does not throw.
			Enumeration e = ap.framesByName.elements();
			ScalableWindow f;
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				// Each value is either one window or a Vector of windows sharing a name. Copying
				// into one list handles both alike.
				Vector list = new Vector();
				if (o instanceof Vector)
					list.addAll((Vector)o);
				else
					list.add(o);
				for (Object v : list) {
					// un-plug frame
					(f = (ScalableWindow)v).setVisible(false);
					// Removing by name drops every window registered under that name at once.
					ap.framesByName.remove(f.getWindowName());
					ap.shownFrames.remove(f.getWindowName());
					f.dispose();
				}
			}
			System.gc();
		}
		if (ap.framesByName!=null)
			ap.framesByName.clear();
		if (ap.shownFrames!=null)
			ap.shownFrames.clear();
		System.gc();
		// After this, findFrame returns null. unregister skips map removal but still detaches its
		// listeners.
		ap.framesByName = null;
		ap.shownFrames = null;
		System.gc();
	}

	/**
	 * Called when a component has been moved. Not implemented by default.
	 * @param e component event
	 */
	@Override
	public void componentMoved(ComponentEvent e) {}
	
	/**
	 * Called when a component has been resized. Not implemented by default.
	 * @param e component event
	 */
	@Override
	public void componentResized(ComponentEvent e) {}

	/**
	 * Called when a frame has been shown. Not implemented by default.
	 * @param e component event
	 */
	@Override
	public void componentShown(ComponentEvent e) {
	}
	
	/**
	 * Called when a frame has been hidden. By default, this implementation 
	 * calls the {@link #disposeAllFrames()} method to attempt a full-scale 
	 * disposal of all registered frames.
	 * @param e component event
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
		// Hiding any registered window attempts full disposal. Nothing happens while a tracked
		// window still shows.
		disposeAllFrames();
	}
	
	/**
	 * Not implemented by default.
	 * @param e window event
	 */
	@Override
	public void windowOpened(WindowEvent e) {}
	 
	/**
	 * Not implemented by default.
	 * @param e window event
	 */
	@Override
	public void windowClosed(WindowEvent e) {}
	 
	/**
	 * Not implemented by default.
	 * @param e window event
	 */
	@Override
	public void windowActivated(WindowEvent e) {}
	 
	/**
	 * Not implemented by default.
	 * @param e window event
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {}
	 
	/**
	 * Not implemented by default.
	 * @param e window event
	 */
	@Override
	public void windowIconified(WindowEvent e) {}
	 
	/**
	 * Not implemented by default.
	 * @param e window event
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {}
	 
	/**
	 * Called when a frame is closing; unregisters it and disposes the 
	 * registered frames.
	 * @param e window event
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		// The closing window is unregistered first. It still shows during windowClosing, and it
		// would otherwise block the disposal below.
		ScalableWindow elem;
		if ((e.getWindow() instanceof ScalableWindow)
		&& (elem=(ScalableWindow)e.getWindow())!=null)
			unregister(elem);
		// dispose remaining frames unless a tracked frame is still showing
		disposeAllFrames();
	}

}
