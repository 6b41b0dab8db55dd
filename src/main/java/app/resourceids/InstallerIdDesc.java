/*
 * Holds the view ID that R assigns to installer_id_desc as a constant.
 */
package app.resourceids;

public final class InstallerIdDesc {

  public static final int id = R.id.installer_id_desc;
}
