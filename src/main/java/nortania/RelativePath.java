package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The AppBundlePath under the name the 7z views and the unpack action use: every path made from
 * a RelativePath is a RelativePath again.
 */
public class RelativePath extends AppBundlePath {
  public static final RelativePath ROOT = new RelativePath("");

  private RelativePath(@NotNull final String normalizedPath) {
    super(normalizedPath);
  }

  @Override
  @NotNull
  protected RelativePath create(@NotNull final String normalizedPath) {
    return normalizedPath.isEmpty() ? ROOT : new RelativePath(normalizedPath);
  }

  @NotNull
  public static RelativePath of(@NotNull final String path) {
    return ROOT.create(normalize(path));
  }

  /**
   * The name (which may hold slashes) below parent.
   */
  @NotNull
  public static RelativePath of(@NotNull final RelativePath parent, @NotNull final String name) {
    return parent.child(name);
  }

  @Override
  @NotNull
  public RelativePath child(@NotNull final String name) {
    return (RelativePath) super.child(name);
  }

  @Override
  @NotNull
  public RelativePath parent() {
    return (RelativePath) super.parent();
  }

  @Override
  @Nullable
  public RelativePath relativeTo(@NotNull final AppBundlePath base) {
    return (RelativePath) super.relativeTo(base);
  }
}
