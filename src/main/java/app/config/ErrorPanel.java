/*
 * Collects internal errors, errors, warnings and notes posted through InfoCoordinator, lists them
 * in this tab and raises a popup summary. accept turns each registered event into a Message, adds
 * it to a sorted concurrent set and posts a synchronous "997_Error_Display" event, which comes
 * back into accept and calls refreshPopup. refreshPopup calls buildPopup to turn the whole set
 * into one PopupSnapshot. It then queues Swing tasks that restyle the anchor button, fill the tab
 * and popup texts and may open the popup, and runs them as a single chain through TaskRunner.
 * lastActivityTime, advanced by touchActivity, decides which messages reach the popup body and how
 * soon the popup may open again.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.Project;
import app.cuda.TaskChain;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.layout.ExtensionFileFilter;

public final class ErrorPanel extends BasePanel implements PairCallback, ActionListener
{
  /**
   * Kept newest first, because Message.compareTo sorts by descending timestamp, then severity,
   * then creation sequence; messages are never equal, so repeated texts all stay in the set.
   */
  private SortedSet messages = null;
  /**
   * Snapshot applied by the last full refresh. Its timestamp is the newest message time and
   * throttles rebuilds, and its iconText lets the next refresh skip restyling the button.
   */
  private volatile PopupSnapshot lastPopup = null;
  private DateTimeFormatter timestampFormat = null;
  /**
   * Set by buildPopup from the most severe level present and reset by the clear command; both
   * flags are volatile because other threads read them through hasErrors and hasWarnings.
   */
  private volatile boolean hasErrorLevel = false;
  private volatile boolean hasWarningLevel = false;
  /**
   * True while this tab is on screen; only then does a refresh rewrite the tab's header label and
   * message area.
   */
  private volatile boolean popupVisible = false;
  /**
   * Epoch milliseconds of the last interaction counted while the popup panel was showing. Messages
   * stamped within 10 seconds after it stay out of the popup body, and the popup opens only once
   * 20 seconds have passed since it.
   */
  private volatile long lastActivityTime = 0L;
  /**
   * Size of the anchor button's original icon, captured once so that restyled icons keep that
   * size.
   */
  private Dimension iconSize = null;
  private JButton anchorButton = null;
  private JLabel headerLabel = null;
  private JTextArea messageArea = null;
  private JLabel summaryLabel = null;
  /**
   * Built once and moved between windows: shown in a content dialog or in its existing window by
   * the popup task, and detached again by hidePopup.
   */
  private JPanel popupPanel = null;
  private JTextArea popupArea = null;

  // ----------------------------------------------------------------
  public ErrorPanel (JButton anchor)
  {
    messages = new ConcurrentSkipListSet ();
    // Millisecond precision, used both for the tab text and for the saved file.
    timestampFormat = DateTimeFormatter.ofPattern ("yyyy-MM-dd HH:mm:ss.SSS");

    // ================================================================
    // Initialise the popup
    // ================================================================
    anchorButton = anchor;

    JPanel bPnl, pnl;
    JButton detailBtn, closeBtn, saveBtn, clearBtn, returnBtn;

    // Header & body
    popupPanel = new JPanel ();
    popupPanel.setLayout (new BorderLayout ());
    popupPanel.add ("North", (summaryLabel = (new JLabel (""))));
    popupPanel.add ("Center", new JScrollPane (popupArea = new JTextArea ("")));

    // Buttons
    bPnl = new JPanel ();
    // Each button carries a distinct action command that actionPerformed dispatches on.
    bPnl.add (detailBtn = (JButton) styleButton (new JButton (), "t01_Btn_PopDetails", null, null));
    bPnl.add (closeBtn = (JButton) styleButton (new JButton (), "t01_Btn_PopClose", null, null));
    popupPanel.add ("South", bPnl);

    // Widget Properties
    popupArea.setEditable (false);
    detailBtn.setActionCommand ("popup_detail");
    detailBtn.addActionListener (this);
    closeBtn.setActionCommand ("popup_close");
    closeBtn.addActionListener (this);

    // ================================================================
    // Standard component initialisation
    // ================================================================
    setBorder (new EmptyBorder (8, 8, 8, 8));
    setLayout (new BorderLayout ());
    add ("North", (headerLabel = new JLabel ("")));
    add ("Center", new JScrollPane (messageArea = new JTextArea ("")));
    add ("South", (pnl = new JPanel ()));
    pnl.add (saveBtn = (JButton) styleButton (new JButton (), "t01_Btn_Save", null, null));
    pnl.add (clearBtn = (JButton) styleButton (new JButton (), "t01_Btn_Clear", null, null));
    pnl.add (returnBtn = (JButton) styleButton (new JButton (), "t01_Btn_Return", null, null));
    saveBtn.setActionCommand ("msgs_save");
    saveBtn.addActionListener (this);
    clearBtn.setActionCommand ("msgs_clear");
    clearBtn.addActionListener (this);
    returnBtn.setActionCommand ("msgs_return");
    returnBtn.addActionListener (this);

    // Mini help for this tab
    setHelpText (formatMessage ("t01_MiniHelp", MainApp.getSupportEmail ()));

    // ================================================================
    // Register for "info events"
    // ================================================================
    InfoCoordinator.register ("001_Error_Internal", this);
    InfoCoordinator.register ("002_Error", this);
    InfoCoordinator.register ("003_Warning", this);
    InfoCoordinator.register ("004_Note", this);
    InfoCoordinator.register ("997_Error_Display", this);
  } // End constructor

  // ----------------------------------------------------------------
  public final boolean hasErrors ()
  {
    // True when the latest snapshot held a message ranked above WARNING, i.e. an ERROR or INTERNAL
    // one.
    return hasErrorLevel;
  } // End hasErrors()

  // ----------------------------------------------------------------
  public final boolean hasWarnings ()
  {
    return hasWarningLevel;
  } // End hasWarnings()

  // ----------------------------------------------------------------
  private PopupSnapshot buildPopup ()
  {
    // Returns null when no messages exist. Otherwise one pass over the newest-first set counts
    // messages per level, writes up to 32 of them into the detail text and picks at most four
    // short lines for the popup body.
    PopupSnapshot ret = null;
    if (!messages.isEmpty ())
    {
      int n = 0, ix = 0;
      // Indexed by MessageLevel ordinal, so it holds one slot for each of up to five levels.
      int[] showLevels = { 0, 0, 0, 0, 0 };
      String desc = null, iconText = null, headerText = null, detailText = null, summaryText = null, bodyText = null;
      StringBuilder info = new StringBuilder (""), tmp = null, counts = null;
      MessageLevel overall = MessageLevel.NONE;
      Message latest = null;
      try
      {
        // first() is the newest message because of the descending order. The catch covers the set
        // being cleared by another thread between isEmpty and first.
        latest = (Message) messages.first ();
      } catch (NoSuchElementException nsee)
      {
        latest = null;
      } // End try/catch

      // ------------------------------------------------------------
      if (latest != null)
      {
        for (Message msg : (SortedSet<Message>) messages)
        {
          desc = "";
          showLevels[msg.level.ordinal ()]++;
          switch (msg.level)
          {
            case INTERNAL:
              desc = translateRaw ("msg_Desc_Internal");
              break;
            case ERROR:
              desc = translateRaw ("msg_Desc_Error");
              break;
            case WARNING:
              desc = translateRaw ("msg_Desc_Warning");
              break;
            case NOTE:
              desc = translateRaw ("msg_Desc_Note");
              break;
            default:
              break;
          } // End switch()

          // ----------------------------------------------------------
          n++;
          // Only the 32 newest messages reach the tab text; the per-level counts still include
          // every message.
          if (n <= 32)
          {
            info.append ("================ At ").append (timestampFormat.format (LocalDateTime.ofInstant (java.time.Instant.ofEpochMilli (msg.timestamp), ZoneId.systemDefault ()))).append ("\n");
            info.append (desc).append (" ").append (msg.text).append ("\n");
          } // End if

          // ----------------------------------------------------------
          if (msg.level.compareTo (overall) > 0)
            overall = msg.level;

          // First body pass: only messages ranked above WARNING that are stamped more than 10
          // seconds after the last activity contribute, each reduced by summarize to two lines.
          // With lastActivityTime 1,000,000 a message stamped 1,009,000 is skipped and one stamped
          // 1,012,000 is used.
          if ((ix < 4) && (msg.level.compareTo (MessageLevel.WARNING) > 0) && (msg.timestamp > lastActivityTime + 10000L))
          {
            if ((headerText = summarize (msg.text)) != null)
            {
              if (headerText.trim ().length () > 0)
              {
                ix++;
                if (ix <= 4)
                {
                  if (tmp == null)
                  {
                    tmp = new StringBuilder ("");
                  } else
                  {
                    tmp.append ('\n');
                  } // End if

                  tmp.append (desc).append (" ").append (headerText.trim ());
                } // End if
              } // End if
            } // End if
          } // End if
        } // End for

        // When no serious message qualified, a second pass accepts any level with its whole
        // trimmed text. It walks newest first and stops at four lines or at the first message
        // inside the 10-second window, since every message after it is older.
        if (tmp == null)
        {
          for (Message msg : (SortedSet<Message>) messages)
          {
            if ((ix < 4) && (msg.timestamp > lastActivityTime + 10000L))
            {
              headerText = msg.text;
              if ((headerText != null) && (headerText.trim ().length () > 0))
              {
                ix++;
                if (ix <= 4)
                {
                  if (tmp == null)
                  {
                    tmp = new StringBuilder ("");
                  } else
                  {
                    tmp.append ('\n');
                  } // End if

                  desc = "";
          switch (msg.level)
          {
            case INTERNAL:
              desc = translateRaw ("msg_Desc_Internal");
              break;
            case ERROR:
              desc = translateRaw ("msg_Desc_Error");
              break;
            case WARNING:
              desc = translateRaw ("msg_Desc_Warning");
              break;
            case NOTE:
              desc = translateRaw ("msg_Desc_Note");
              break;
            default:
              break;
          } // End switch()

                  tmp.append (desc).append (" ").append (headerText.trim ());
                } // End if
              } // End if
            } else
            {
              break;
            } // End if
          } // End for
        } // End if
        // ----------------------------------------------------------
        headerText = null;
        // The most severe level picks a resource key that becomes iconText for the anchor button;
        // NONE leaves it null, which hides the button.
        switch (overall)
        {
          case INTERNAL:
            headerText = "m0_Tool_Internals";
            break;
          case ERROR:
            headerText = "m0_Tool_Errors";
            break;
          case WARNING:
            headerText = "m0_Tool_Warnings";
            break;
          case NOTE:
            headerText = "m0_Tool_Notes";
            break;
          default:
            break;
        } // End switch

        // ----------------------------------------------------------
        iconText = headerText;
        // Tab header showing the counts of internal errors, errors, warnings and notes in that
        // order.
        headerText = MainApp.getInstance ().getMainFrame ().getFormatted ("t01_Lbl_Counts", new Object[] {
          showLevels[MessageLevel.INTERNAL.ordinal ()],
          showLevels[MessageLevel.ERROR.ordinal ()],
          showLevels[MessageLevel.WARNING.ordinal ()],
          showLevels[MessageLevel.NOTE.ordinal ()] });
        detailText = info.toString ();

        // ----------------------------------------------------------
        counts = new StringBuilder ().append (translateRaw ("t01_Lbl_PopCounts_line_0")).append (translateRaw ("t01_Lbl_PopCounts_line_1"));
        if (showLevels[MessageLevel.INTERNAL.ordinal ()] > 0)
          counts.append (formatAlt ("t01_Lbl_PopCounts_line_2", showLevels[MessageLevel.INTERNAL.ordinal ()],
            showLevels[MessageLevel.ERROR.ordinal ()],
            showLevels[MessageLevel.WARNING.ordinal ()],
            showLevels[MessageLevel.NOTE.ordinal ()]));

        if (showLevels[MessageLevel.ERROR.ordinal ()] > 0)
          counts.append (formatAlt ("t01_Lbl_PopCounts_line_3", showLevels[MessageLevel.INTERNAL.ordinal ()],
            showLevels[MessageLevel.ERROR.ordinal ()],
            showLevels[MessageLevel.WARNING.ordinal ()],
            showLevels[MessageLevel.NOTE.ordinal ()]));

        if (showLevels[MessageLevel.WARNING.ordinal ()] > 0)
          counts.append (formatAlt ("t01_Lbl_PopCounts_line_4", showLevels[MessageLevel.INTERNAL.ordinal ()],
            showLevels[MessageLevel.ERROR.ordinal ()],
            showLevels[MessageLevel.WARNING.ordinal ()],
            showLevels[MessageLevel.NOTE.ordinal ()]));

        if (showLevels[MessageLevel.NOTE.ordinal ()] > 0)
          counts.append (formatAlt ("t01_Lbl_PopCounts_line_5", showLevels[MessageLevel.INTERNAL.ordinal ()],
            showLevels[MessageLevel.ERROR.ordinal ()],
            showLevels[MessageLevel.WARNING.ordinal ()],
            showLevels[MessageLevel.NOTE.ordinal ()]));

        counts.append (translateRaw ("t01_Lbl_PopCounts_line_6"));
        summaryText = counts.toString ();

        // ----------------------------------------------------------
        if (tmp == null)
        {
          bodyText = null;
        } else
        {
          bodyText = tmp.toString ().trim ();
        } // End if

        // ix now means "the body has text": 1 when bodyText is non-empty, otherwise 0.
        ix = ((bodyText == null) || (bodyText.length () == 0) ? 0 : 1);
        // The popup is requested only with a body and at least 20 seconds after the last activity.
        // With activity at 1,000,000 and the clock at 1,015,000 the result is false, so only the
        // texts are refreshed.
        ret = new PopupSnapshot (iconText, headerText, detailText, summaryText, bodyText, (ix > 0) && (System.currentTimeMillis () >= lastActivityTime + 20000L), latest.timestamp);
        // Levels ranked above WARNING count as errors; any level above NOTE counts as at least a
        // warning.
        hasErrorLevel = (overall.compareTo (MessageLevel.WARNING) > 0);
        hasWarningLevel = (overall.compareTo (MessageLevel.NOTE) > 0);
      } // End if
    } // End if

    return ret;
  } // End buildPopup()

  // ----------------------------------------------------------------
  private void refreshPopup ()
  {
    // Build & display the popup
    if ((lastPopup != null) && (lastPopup.timestamp + 500L > System.currentTimeMillis ()))
    {
      MessageBuilder.of ("997_Error_Display", "997_Error_Display").setSync (true).send ();
    } else
    {
      PopupSnapshot newPopup = buildPopup ();
      // Widget changes are collected as Runnables and run as one task. Apart from reading the
      // anchor icon's size, this method touches no component itself.
      List<Runnable> tasks = new ArrayList<Runnable> (16);

      // ----------------------------------------------------------
      if (newPopup == null)
      {
        // Hide the indicator button and clear the tab
        if (anchorButton != null)
          tasks.add (new VisibilityUpdateTask (anchorButton, false));

        if (popupVisible)
        {
          tasks.add (new LabelTextTask (headerLabel, " "));
          tasks.add (new TextComponentTask (messageArea, " "));
        } // End if
      } else
      {
        // ----------------------------------------------------------
        if (anchorButton != null)
        {
          // Style the indicator button
          if (newPopup.iconText == null)
          {
            tasks.add (new VisibilityUpdateTask (anchorButton, false));
          } else
          {
            // The size is captured from the button's current icon whenever no valid size is cached
            // yet, so every later styleButton call reuses it.
            if ((iconSize == null) || (iconSize.width <= 0) || (iconSize.height <= 0))
            {
              if (anchorButton.getIcon () != null)
                iconSize = new Dimension (anchorButton.getIcon ().getIconWidth (), anchorButton.getIcon ().getIconHeight ());
            } // End if

            // The button is restyled only when the icon key changes, not on each new message of
            // the same overall level.
            if ((lastPopup == null) || (!newPopup.iconText.equals (lastPopup.iconText)))
            {
              // Copied into a local because the lambda needs an effectively final value.
              String icon = newPopup.iconText;
              tasks.add ((Runnable) () ->
              {
                styleButton (anchorButton, icon, iconSize, Color.white);
              });
            } // End if

            // Make sure the button is visible
            tasks.add (new VisibilityUpdateTask (anchorButton, true));
          } // End if
        } // End if

        // ----------------------------------------------------------
        if (popupVisible)
        {
          tasks.add (new LabelTextTask (headerLabel, newPopup.headerText));
          tasks.add (new TextComponentTask (messageArea, newPopup.detailText));
        } // End if

        tasks.add (new LabelTextTask (summaryLabel, newPopup.summaryText));
        if (newPopup.bodyText != null)
          tasks.add (new TextComponentTask (popupArea, newPopup.bodyText));

        if (newPopup.showPopup)
        {
          // ----------------------------------------------------------
          tasks.add ((Runnable) () ->
          {
            ErrorPanel thisPanel = this;
            boolean done = false;
            Window mainWindow, siblingWindow;
            Window[] siblings;
            Container parent;
            JDialog dlg;

            // ----------------------------------------------------------
            if (thisPanel.popupPanel.isShowing () || thisPanel.messageArea.isShowing ())
            {
              done = true;
            } else
            {
              mainWindow = MainApp.getInstance ().getMainFrame ();
              // Any other displayed window owned by the main frame blocks the popup, so it never
              // opens over another dialog.
              if ((siblings = mainWindow.getOwnedWindows ()) != null)
              {
                if (siblings.length > 0)
                {
                  for (int i = 0; i < siblings.length; i++)
                  {
                    siblingWindow = siblings[i];
                    if ((siblingWindow != null) && (siblingWindow != mainWindow))
                    {
                      if (siblingWindow.isDisplayable () && siblingWindow.isShowing ())
                      {
                        // Another dialog is being displayed; the popup is not shown now.
                        done = true;
                        break;
                      } // End if
                    } // End if
                  } // End for
                } // End if
              } // End if

              if (done == false)
              {
                // If no interaction happened during the last 20 seconds:
                if (System.currentTimeMillis () - thisPanel.lastActivityTime >= 20000)
                {
                  // If the panel still sits in a displayable window from an earlier showing, that
                  // window is reused and brought to the front.
                  if (((parent = thisPanel.popupPanel.getTopLevelAncestor ()) instanceof Window) && (parent.isDisplayable ()))
                  {
                    siblingWindow = (Window) parent;
                    siblingWindow.setVisible (true);
                    siblingWindow.toFront ();
                    thisPanel.touchActivity ();
                    return;
                  } else
                  {
                    // Otherwise the panel is detached from any stale parent before
                    // showContentDialog places it in a new dialog, which is disposed once the call
                    // returns.
                    if (parent != null)
                      parent.remove (thisPanel.popupPanel);

                    dlg = MainApp.getInstance ().getMainFrame ().showContentDialog ("Errors_Popup", translateRaw ("t01_Ttl_PopErrors"), thisPanel.popupPanel, true, true);
                    dlg.dispose ();
                    thisPanel.touchActivity ();
                    return;
                  } // End if
                } // End if
              } // End if
            } // End if

            // ----------------------------------------------------------
            if (thisPanel.popupPanel.isShowing ())
              thisPanel.popupPanel.revalidate ();

            thisPanel.touchActivity ();
          });
        } // End if
      } // End if

      // ----------------------------------------------------------
      if (newPopup != null)
        lastPopup = newPopup;

      Runnable task = null;
      // One task runs directly; several are wrapped in a TaskChain with the first as head and the
      // rest following in order.
      if (tasks.size () == 1)
      {
        task = tasks.get (0);
      } else if (tasks.size () > 1)
      {
        task = new TaskChain (tasks.get (0), tasks.subList (1, tasks.size ()).toArray (new Runnable[0]));
      } // End if

      if (task != null)
        TaskRunner.runSafely (task, "01.uD", true, false);
    } // End if
  } // End refreshPopup()

  // ----------------------------------------------------------------
  private void saveMessages ()
  {
    try
    {
      // Directory slot 9 of Project seeds the chooser and is updated to the target folder after a
      // successful write.
      File dir = Project.getInstance ().getDefaultDir (9);
      JFileChooser dlg = new JFileChooser (dir);
      ExtensionFileFilter efFilter = null;
      File f;

      // ----------------------------------------------------------------
      dlg.setDialogTitle (translateRaw ("t01_Ttl_SelectOutputFile"));
      dlg.setDialogType (JFileChooser.SAVE_DIALOG);
      dlg.setFileSelectionMode (JFileChooser.FILES_ONLY);

      // ----------------------------------------------------------------
      // Make sure we use the good file filter
      efFilter = new ExtensionFileFilter ("IME", translateRaw ("type_MineralysisError"));
      dlg.addChoosableFileFilter (efFilter);
      dlg.setAcceptAllFileFilterUsed (true);
      dlg.setFileFilter (efFilter);

      // ----------------------------------------------------------------
      MainApp.getInstance ().getMainFrame ().resizeFonts (dlg, JFileChooser.FILES_ONLY, false);
      if (dlg.showSaveDialog (ErrorPanel.this) == JFileChooser.APPROVE_OPTION)
      {
        f = dlg.getSelectedFile ();
        if (f != null)
        {
          // ----------------------------------------------------------
          f = LasUtils.withExtension (f, ".ime");

          // ----------------------------------------------------------
          BufferedWriter writer = new BufferedWriter (new FileWriter (f));
          // Written newest first in set order, with CRLF line endings and without the level label
          // that the tab text shows.
          for (Message msg : (SortedSet<Message>) messages)
          {
            writer.write ("================ At ");
            writer.write (timestampFormat.format (LocalDateTime.ofInstant (java.time.Instant.ofEpochMilli (msg.timestamp), ZoneId.systemDefault ())));
            writer.write ("\r\n");
            writer.write (msg.text);
            writer.write ("\r\n");
          } // End for

          // ----------------------------------------------------------
          writer.flush ();
          writer.close ();

          // ----------------------------------------------------------
          Project.getInstance ().setDefaultDir (9, f.getParentFile ());
        } // End if
      } // End if
    } catch (Exception ex)
    {
      // Any failure, from the chooser or from the write, is logged through AppLog instead of being
      // shown to the user.
      AppLog.logException ("E? w\"g$}LM%Ozf; aJDlo&-[\\4^Mr", ex);
    } // End try/catch
  } // End saveMessages

  // ----------------------------------------------------------------
  private static String summarize (String msg)
  {
    // Returns the first two non-blank lines of msg, trimmed and joined by CRLF, skipping lines
    // that start with "====", or null when none qualify. Example: "\n==== x\n  disk full \n
    // retry\n more" gives "disk full\r\nretry".
    String ret = null;
    int count = 0;
    StringBuilder buf = null;

    if (LasUtils.hasText (msg))
    {
      // "\\v+" splits on runs of vertical whitespace, so CR, LF and CRLF endings all separate
      // lines.
      for (String line : msg.split ("\\v+"))
      {
        if (LasUtils.hasText (line))
        {
          line = line.trim ();
          if (!line.startsWith ("===="))
          {
            if (buf == null)
            {
              buf = new StringBuilder ("");
            } else
            {
              buf.append ("\r\n");
            } // End if

            buf.append (line);
            // Stops once the second kept line is appended.
            count++;
            if (count > 1)
              break;

          } // End if
        } // End if
      } // End for
    } // End if

    ret = (buf == null ? null : buf.toString ());
    return ret;
  } // End summarize()

  /**
   * Touches activity first, while the panel is still showing, so closing counts as an interaction.
   * The panel is then detached and its window disposed; the next popup task places it in a window
   * again.
   */
  private void hidePopup ()
  {
    Container parent = null;
    touchActivity ();
    if ((parent = popupPanel.getTopLevelAncestor ()) != null)
    {
      parent.setVisible (false);
      parent.remove (popupPanel);
      if (parent instanceof Window)
      {
        Window w = (Window) parent;
        w.dispose ();
      } // End if
    } // End if
  } // End hidePopup ()

  /**
   * Counts an interaction only while the popup panel is on screen, so events that arrive while it
   * is hidden do not delay the next popup. Returns true when the stored time moved forward.
   */
  private boolean touchActivity ()
  {
    boolean ret = false;
    long now = 0L;
    if (popupPanel.isShowing ())
    {
      now = System.currentTimeMillis ();
      if (now > lastActivityTime)
      {
        lastActivityTime = now;
        ret = true;
      } // End if
    } // End if

    return ret;
  } // End touchActivity()

  // ----------------------------------------------------------------
  @Override
  public final JComponent getComponent2 ()
  {
    return messageArea;
  } // End getComponent2()

  // ----------------------------------------------------------------
  @Override
  public final void actionPerformed (ActionEvent ae)
  {
    touchActivity ();
    try
    {
      // Compared in lowercase; every command set in the constructor is already lowercase.
      String cmd = ae.getActionCommand ().toLowerCase ();

      // Let the 005 handlers know what is going on
      MessageBuilder.of ("005_Context", "M3_0_1_ErrorPanel: " + cmd).setRetries (-3).setSync (false).send ();

      // ------------------------------------------------
      if ("msgs_save".equals (cmd))
      {
        saveMessages ();
      } else if ("msgs_clear".equals (cmd))
      {
        // Resets the stored messages, every text area and both level flags. lastPopup is left as
        // it was, so the half-second throttle still applies to it.
        messages.clear ();
        hidePopup ();
        summaryLabel.setText ("");
        popupArea.setText ("");
        headerLabel.setText ("");
        messageArea.setText ("");
        hasErrorLevel = false;
        hasWarningLevel = false;

        if (anchorButton != null)
          anchorButton.setVisible (false);

        MainApp.getInstance ().onMessagesCleared ();
        MainApp.getInstance ().getMainFrame ().refreshNavigation ();
      } else if ("msgs_return".equals (cmd))
      {
        MainApp.getInstance ().getMainFrame ().refreshNavigation ();
      } else if ("popup_detail".equals (cmd))
      {
        hidePopup ();
        MainApp.getInstance ().getMainFrame ().showTab ("g0_Grp_System", "t01_Tab_Errors");
      } else if ("popup_close".equals (cmd))
      {
        hidePopup ();
      } // End if
    } catch (Exception ex)
    {
      // Failures in a command are only printed; the button action itself never throws.
      ex.printStackTrace ();
    } // End try(catch

  } // End actionPerformed()

  // ----------------------------------------------------------------
  @Override
  public final void componentHidden (ComponentEvent ce)
  {
    super.componentHidden (ce);
    popupVisible = false;
  } // End componentHidden()

  // ----------------------------------------------------------------
  @Override
  public final void componentShown (ComponentEvent ce)
  {
    super.componentShown (ce);
    // Showing the tab sets popupVisible before refreshing, so the header and message area are
    // filled at once.
    popupVisible = true;
    refreshPopup ();
  } // End componentShown()

  // ----------------------------------------------------------------
  @Override
  public final void accept (Object from, Object info)
  {
    // Touches activity first, then lets the base class handle the event before this panel does.
    touchActivity ();
    super.accept (from, info);
    try
    {
      if (info != null)
      {
        if ("997_Error_Display".equals (from))
        {
          // Refresh the popup
          refreshPopup ();
        } else
        {
          // ----------------------------------------------------------
          MessageLevel level = MessageLevel.NONE;
          if ("001_Error_Internal".equals (from))
          {
            level = MessageLevel.INTERNAL;
          } else if ("002_Error".equals (from))
          {
            level = MessageLevel.ERROR;
          } else if ("003_Warning".equals (from))
          {
            level = MessageLevel.WARNING;
          } else if ("004_Note".equals (from))
          {
            level = MessageLevel.NOTE;
          } // End if

          // Keys other than the four message keys leave NONE and are ignored.
          if (level != MessageLevel.NONE)
          {
            // Message rejects blank text with IllegalArgumentException; the catch below prints it
            // and the message is dropped.
            Message m = new Message (level, info.toString ());
            if (m.level != MessageLevel.NONE)
            {
              messages.add (m);
              // After storing, the refresh is requested through the coordinator instead of calling
              // refreshPopup directly, so it follows the same path as external refresh requests.
              MessageBuilder.of ("997_Error_Display", "997_Error_Display").setSync (true).send ();
            } // End if
          } // End if
        } // End if
      } // End if
    } catch (Exception ex)
    {
      ex.printStackTrace ();
    } // End try/catch
  } // End accept()
} // End class
