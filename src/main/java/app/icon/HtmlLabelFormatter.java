/*
 * Localizer that leaves short labels and labels already containing HTML untouched, and wraps
 * longer ones into two centered HTML lines split at the space nearest the middle.
 */
package app.icon;

import app.memory.MathUtil;

//-------------------------------------------------------------------
// HtmlLabelFormatter
//-------------------------------------------------------------------
public final class HtmlLabelFormatter implements Localizer {

  @Override
  public final String getString(String label) {
    String string = label;
    if (!MathUtil.isEmpty(label) && label.length() >= 24
      && label.toLowerCase().indexOf("<html") < 0) {
      int length = label.length();
      int middle = length/2;
      int spaceBefore = label.lastIndexOf(" ", middle);
      int spaceAfter = label.indexOf(" ", middle);
      // Example: a 30-character label has middle 15; spaces at 12 and 19 are 3 and 4 away, so
      // split is 12 and the space starts the second line. With no space after the middle the
      // result is -1, which the range check rejects.
      int split = (middle - spaceBefore < spaceAfter - middle)
        ? spaceBefore : spaceAfter;
      // break only if the space is not too close to either end
      if (4 < split && split < length-4) {
        StringBuilder builder = new StringBuilder()
          .append("<html><body><center>")
          .append(label.substring(0, split)).append("<br>")
          .append(label.substring(split)).append("</center></body></html>");
        string = builder.toString();
      }
    }
    return string;
  }
 
}
