package hu.garvibex.adapter3g.android.utils;

/**
 * Field names used in Realm queries; each equals the Java field of Adapter or AdapterUser.
 */
public class RealmFields {
    public static final String AdapterId = "adapterId";
    public static final String SimId = "simId";
    public static final String LastAdapterId = "lastAdapterId";
}
