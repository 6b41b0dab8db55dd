/*
 * Holds the view ID that R assigns to content_id_desc as a constant.
 */
package app.resourceids;

public final class ContentIdDesc {

  public static final int id = R.id.content_id_desc;
}
