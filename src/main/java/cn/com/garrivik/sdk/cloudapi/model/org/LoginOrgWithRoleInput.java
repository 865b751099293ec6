package cn.com.garrivik.sdk.cloudapi.model.org;

/**
 * The body of a login to an organization with a role; no caller in this app sets one.
 */
public class LoginOrgWithRoleInput {
}
