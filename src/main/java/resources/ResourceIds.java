package resources;

/**
 * Compile-time constants are inlined into callers, so rebuild them after edits.
 */
public final class ResourceIds {
    public static final int resourceIdFirst = 2131296355;

    public static final int resourceIdSecond = 2131296415;

    public static final int resourceIdThird = 2131296455;
}
