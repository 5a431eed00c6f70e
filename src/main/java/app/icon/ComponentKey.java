/*
 * Wraps a component in a weak reference so it can act as a key whose hash and equality follow that
 * component while it is still reachable. Once the component is collected, isNull reports true, the
 * hash becomes 0, and the key equals only itself.
 */
package app.icon;

import java.awt.Component;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class ComponentKey
{
   /**
    * A weak reference does not keep the component reachable, so holding this key never prevents
    * its collection.
    */
   private final Reference ref;

   private ComponentKey(Component c)
   {
      super();

      assert c!=null;

      // Assign reference to component
      ref = new WeakReference(c);
   }

   /**
    * Tests for a cleared reference.
    * @return true if the component is no longer referenced
    */
   public final boolean isNull() {
      return ref.get()==null;
   }

   @Override
   public final int hashCode()
   {
      Object p;
      // The hash changes to 0 after the component is collected, so it can differ from the value
      // used when the key was stored.
      if ((p = ref.get()) == null)
         return 0;
      return p.hashCode();
   }

   @Override
   public final boolean equals(final Object obj)
   {
      if (obj==this)
         return true;
      if (obj==null)
         return false;
      Object v0 = ref.get(), v1;
      // A cleared key is equal to nothing but itself, which the identity check above covers.
      if (v0==null)
         return false;
      // Another key is unwrapped to its reference, any Reference is unwrapped at the next step,
      // and any other object is compared with the component directly.
      if (!((v1=obj) instanceof ComponentKey))
         v1 = obj;
      else
         v1 = ((ComponentKey)v1).ref;
      if (v1 instanceof Reference)
         v1 = ((Reference)v1).get();
      return v0.equals(v1);
   }

   ComponentKey(Component c, byte marker)
   {
      this(c);
   }
}
