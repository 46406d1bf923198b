package hu.garvibex.adapter3g.android.database;

import io.realm.RealmObject;

/**
 * Realm model holding the last registered adapter id and the push registration id. The no-arg
 * constructor leaves both null until they are set.
 */
public class AdapterUser extends RealmObject {


    /**
     * Adapter id for most last registration
     */
    private String lastAdapterId;

    /**
     * Push registration id
     */
    private String registrationId;

    /**
     * Default Constructor for use by Realm
     */
    public AdapterUser() {
    }

    /**
     * @param lastAdapterId adapter id for most last registration
     */
    public AdapterUser(String lastAdapterId) {
        this.lastAdapterId = lastAdapterId;
    }

    /**
     * @return adapter id for most last registration
     */
    public String getLastAdapterId() {
        return lastAdapterId;
    }

    public void setLastAdapterId(String lastAdapterId) {
        this.lastAdapterId = lastAdapterId;
    }

    /**
     * @return push registration id
     */
    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }


}
