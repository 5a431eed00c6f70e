package app.icon;

/**
 * Represents the allowed size-constraint types.
 */
public enum SizeConstraint {
   /**
    * Minimum size constraint type.
    */
   MINIMUM,
   /**
    * Preferred size constraint type.
    */
   PREFERRED,
   /**
    * Maximum size constraint type.
    */
   MAXIMUM;
}
