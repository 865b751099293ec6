/*
 * Plain pair of account and uuid; UUIDManager gives the kid's own uuid a null account.
 */
package cn.com.garrivik.abudid;

/**
 * A uuid and the account it belongs to (none for the kid's own uuid).
 */
public class GarrivikUUID {
    public String account;
    public String uuid;

    public GarrivikUUID(String account, String uuid) {
        this.account = account;
        this.uuid = uuid;
    }
}
