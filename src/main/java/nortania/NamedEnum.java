package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A constant with a name, compared by identity.
 */
public abstract class NamedEnum {
   private final String name;

   protected NamedEnum(@NotNull final String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
