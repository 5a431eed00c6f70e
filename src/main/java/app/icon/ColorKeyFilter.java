/*
 * Image filter that turns each pixel exactly matching one packed ARGB value into fully transparent
 * black and passes all others through unchanged; opaque blue is the default key.
 */
package app.icon;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

//*******************************************************************
// ColorKeyFilter class.
//*******************************************************************
public final class ColorKeyFilter extends RGBImageFilter {
  private int transparentRgb = Color.blue.getRGB();
  //-------------------------------------------------------------------
  // public interface
  //-------------------------------------------------------------------
  public ColorKeyFilter() {
    this(Color.blue.getRGB());
  }
  public ColorKeyFilter(int rgbToMakeTransparent) {
    this.transparentRgb = rgbToMakeTransparent;
  }
  @Override
  public final int filterRGB(int x, int y, int rgb) {
    int initial;
    // The comparison uses the whole int including alpha, so a pixel of the same color with a
    // different alpha is kept.
    if (rgb == this.transparentRgb) {
      initial = 0x00000000;
    }
    else{
      initial = rgb;
    }
    return initial;
  }

}
