/*
 * Button that draws a square of its background color, outlined in black, over the normal button
 * rendering.
 */
package app.icon;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;

//*******************************************************************
// SwatchButton class.
//*******************************************************************
public final class SwatchButton extends JButton {
  //-------------------------------------------------------------------
  // public interface
  //-------------------------------------------------------------------
  public SwatchButton() {
    super();
  }
  public SwatchButton(String text) {
    super(text);
  }
  @Override
  public final void paintComponent(Graphics g) {
    // A null Graphics goes straight to the superclass so none of the color calls below are made on
    // it.
    if (g == null) {
      super.paintComponent(g);
      return;
    }
    Color initial = g.getColor();
    Color color = this.getBackground();
    super.paintComponent(g);
    if (color != null) {
      int x = 0;
      int y = 0;
      int width = this.getWidth();
      int height = this.getHeight();
      g.setColor(color);
      // The swatch covers the middle three fifths each way; for example, a 50x25 button gets a
      // 30x15 rectangle at (10,5).
      g.fillRect(x + width/5, y + height/5, width*3/5, height*3/5);
      g.setColor(Color.black);
      g.drawRect(x + width/5, y + height/5, width*3/5, height*3/5);
      // Restores the caller's color so later painting with the same Graphics is unaffected.
      g.setColor(initial);
    }
  }

}
