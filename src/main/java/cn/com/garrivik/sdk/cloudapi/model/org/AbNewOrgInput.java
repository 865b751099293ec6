/*
 * name is the key under which the request body sends the name.
 */
package cn.com.garrivik.sdk.cloudapi.model.org;

public class AbNewOrgInput {
    public String name;
}
