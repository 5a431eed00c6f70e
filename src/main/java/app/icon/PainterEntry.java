/*
 * Plain holder pairing a Painter with a data object and an optional component; EntryFilter skips
 * entries whose component is set but not showing.
 */
package app.icon;

import java.awt.Component;

import javax.swing.Painter;

//*******************************************************************
// PainterEntry class.
//*******************************************************************
final class PainterEntry {
  // public interface
  public Painter painter = null;
  public Object data = null;
  public Component component = null;

  PainterEntry() {
  }

}
