package app.icon;

import java.awt.Image;

import javax.swing.Icon;

/**
 * An icon that renders either its normal or its disabled (greyed) picture.
 */
public interface DisableableIcon extends Icon {

  /**
   * Returns the picture as currently rendered.
   */
  Image getImage();

  void setDisabled(boolean disabled);
}
