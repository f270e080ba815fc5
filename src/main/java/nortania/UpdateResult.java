package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an update step yields: a value (for example the offered build, or the updater's jars) and
 * the version text it belongs to. As a {@link Holder} it holds that version text, which is what the
 * upgrade prompt shows.
 */
public final class UpdateResult<T> implements Holder<String> {
   private final String version;
   private final T value;

   public UpdateResult(@Nullable String version, @NotNull T value) {
      this.version = version;
      this.value = value;
   }

   @NotNull
   public T getValue() {
      return value;
   }

   /**
    * The version text, for example "3.5.2".
    */
   @Override
   @Nullable
   public String get() {
      return version;
   }
}
