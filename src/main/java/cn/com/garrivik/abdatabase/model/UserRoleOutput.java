/*
 * Holds the kid list, each entry carrying only a long id.
 */
package cn.com.garrivik.abdatabase.model;

import java.util.List;

/**
 * The account's kid roles as the server sends them.
 */
public class UserRoleOutput {
    public List<UserRole> kid;

    public static class UserRole {
        public long id;
    }
}
