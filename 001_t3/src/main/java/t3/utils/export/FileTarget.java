/*
 * Export target for a file, holding a Path as its value and labeling it by its last name.
 */
package t3.utils.export;

import java.io.File;
import java.nio.file.Path;

import t3.utils.TextUtils;

public final class FileTarget extends ExportTarget
{
  private FileTarget(Path path)
  {
    super(path);
  }

  public Path getPath()
  {
    return (Path) this.value;
  }

  @Override
  public void describe(StringBuilder out)
  {
    out.append("Save in:\n");
    out.append("\t");
    out.append(this.value);
    out.append("\n");
  }

  @Override
  public String getLabel()
  {
    // With two or more names, the label is just the last one: "/data/out/export.json" gives
    // "export.json". A single-name path or null falls back to safeToString of the whole value.
    if (this.value != null && ((Path) this.value).getNameCount() >= 2)
    {
      return ((Path) this.value).getName(((Path) this.value).getNameCount() - 1).toString();
    }
    return TextUtils.safeToString(this.value);
  }

  public static FileTarget fromFile(File file)
  {
    return new FileTarget(file.toPath());
  }

  public static FileTarget fromPath(Path path)
  {
    return new FileTarget(path);
  }
}
