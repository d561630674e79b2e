package com.brasarix.ikan2.dao;

import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;

import java.util.List;

public interface DeviceGroupDao {

    void addDevice(DeviceGroupBean... users);

    void delete(DeviceGroupBean user);

    void update(DeviceGroupBean user);

    /**
     * Removes every group that lists this device in any of its four slots.
     */
    void deleteByDeviceId(String deviceUuid);


    List<DeviceGroupBean> selectAll(String account);


}
