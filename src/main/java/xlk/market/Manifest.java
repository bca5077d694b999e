/*
 * Declares the package's push receive permission name as a constant string.
 */
package xlk.market;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="xlk.market.permission.MIPUSH_RECEIVE";
  }
}
