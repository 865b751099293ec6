/*
 * invite_code is the key under which the request body sends the code.
 */
package cn.com.garrivik.sdk.cloudapi.model.org;

public class AbJoinOrgInput {
    public String invite_code;
}
