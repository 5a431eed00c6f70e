/*
 * Draws a source image at a chosen size into an ARGB buffer, then tints it and greys it when
 * disabled, and installs the result as the icon's image. The source and its dimensions are fixed
 * at construction. Each setter stores its setting and redraws from the source, so the order in
 * which the setters are called does not change the result.
 */
package app.icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

//*******************************************************************
// ScaledImageIcon class: an image icon drawn at a set size, tinted and,
// when disabled, greyed. getImage() returns the picture as rendered.
//*******************************************************************
public class ScaledImageIcon extends ImageIcon implements DisableableIcon {
  private final Image source;
  private final int sourceWidth;
  private final int sourceHeight;
  private Color tint = null;
  private Dimension size = null;
  private boolean disabled = false;

  public ScaledImageIcon(Image image) {
    super(image);
    this.source = image;
    // Captured before any setImage call, so a null size always falls back to the original
    // dimensions rather than to the last rendered ones.
    this.sourceWidth = this.getIconWidth();
    this.sourceHeight = this.getIconHeight();
  }
  public void setTint(Color tint) {
    this.tint = tint;
    this.render();
  }
  public void setSize(Dimension size) {
    // Copied so that later changes to the caller's Dimension do not alter the stored size.
    this.size = (size == null) ? null : new Dimension(size);
    this.render();
  }
  @Override
  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
    this.render();
  }

  //-------------------------------------------------------------------
  private void render() {
    int width = (this.size == null) ? this.sourceWidth : this.size.width;
    int height = (this.size == null) ? this.sourceHeight : this.size.height;
    // BufferedImage rejects non-positive sizes, so returning here keeps the last rendered image.
    // ImageIcon reports -1 when the width is unknown.
    if (width <= 0 || height <= 0) {
      return;
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(this.source, 0, 0, width, height, null);
    g.dispose();
    if (this.tint != null) {
      // multiply each colour channel by the tint, keep the alpha
      float[] scales = {this.tint.getRed()/255f, this.tint.getGreen()/255f, this.tint.getBlue()/255f, 1f};
      image = new RescaleOp(scales, new float[4], null).filter(image, null);
    }
    // Greying is applied after tinting, so a disabled icon shows a grey version of the tinted
    // picture.
    this.setImage(this.disabled ? GrayFilter.createDisabledImage(image) : image);
  }

}
