/*
 * Declares blocking calls on role rows: bulk insert, delete and update, a read of all rows, and a
 * read of one row by id.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;

import java.util.List;

/**
 * The kids' roles and their settings. Implemented by RoleDao_Impl.
 */
public interface RoleDao {
    void insert(Role... roles);

    void delete(Role... roles);

    void update(Role... roles);

    List<Role> allRoles();

    Role roleById(int id);
}
