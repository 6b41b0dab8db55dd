/*
 * Groups three public static int constants under one final class.
 */
package resources;

public final class ResourceIds {
    public static final int interstitial = 2131296355;

    public static final int installerIdDesc = 2131296415;

    public static final int contentIdDesc = 2131296455;
}
