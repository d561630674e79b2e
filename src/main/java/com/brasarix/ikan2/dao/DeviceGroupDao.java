/*
 * Declares the storage operations for device groups: insert, delete, update, removal by member
 * device id, and listing by account.
 */
package com.brasarix.ikan2.dao;

import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;

import java.util.List;

public interface DeviceGroupDao {

    void addDevice(DeviceGroupBean... groups);

    void delete(DeviceGroupBean group);

    void update(DeviceGroupBean group);

    void deleteByDeviceId(String deviceUuid);


    List<DeviceGroupBean> selectAll(String account);


}
