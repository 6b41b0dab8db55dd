/*
 * Holds the view ID that R assigns to interstitial as a constant.
 */
package app.resourceids;

public final class InterstitialId {

  public static final int id = R.id.interstitial;
}
