/*
 * A resource that carries a file path, null until assigned.
 */
package unnamed;

public class FileResource extends Resource {
  public String filePath = null;
}
