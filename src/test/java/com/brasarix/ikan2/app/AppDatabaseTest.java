/*
 * Checks the device-group DAO against the real database that AppDatabase builds for the
 * Robolectric Application. Groups are stored per account and listed by selectAll, removed by
 * deleteByDeviceId whenever one of their four device slots holds the id, then updated and deleted
 * one at a time. Every DAO call goes through off, which runs it on one background thread and
 * blocks until it finishes.
 */
package com.brasarix.ikan2.app;

import static org.junit.Assert.assertEquals;

import com.brasarix.ikan2.dao.DeviceGroupDao;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /** Room refuses queries on the main thread, as the app's callers know. */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        background.shutdown();
    }

    /**
     * Blocks on the future; an exception thrown inside the work comes back wrapped in an
     * ExecutionException and fails the test.
     */
    private <T> T off(Callable<T> work) throws Exception {
        return background.submit(work).get();
    }

    /**
     * Fills up to four slots from ids in order and leaves the rest null; group("me", "g3", "a",
     * "b", "x") puts x in deviceId3 and leaves deviceId4 null.
     */
    private static DeviceGroupBean group(String account, String name, String... ids) {
        DeviceGroupBean bean = new DeviceGroupBean();
        bean.account = account;
        bean.groupName = name;
        bean.deviceId1 = ids.length > 0 ? ids[0] : null;
        bean.deviceId2 = ids.length > 1 ? ids[1] : null;
        bean.deviceId3 = ids.length > 2 ? ids[2] : null;
        bean.deviceId4 = ids.length > 3 ? ids[3] : null;
        return bean;
    }

    private static List<String> names(List<DeviceGroupBean> groups) {
        List<String> names = new ArrayList<>();
        for (DeviceGroupBean bean : groups) {
            names.add(bean.groupName);
        }
        return names;
    }

    @Test
    public void groupsAreStoredPerAccountAndDroppedWithTheirDevice() throws Exception {
        DeviceGroupDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceGroupDao();
        off(() -> {
            // x sits in a different slot in each of g1 to g4, so the delete is checked against
            // every slot; "keep" holds no x, and the other account also holds x.
            dao.addDevice(group("me", "g1", "x", "a"), group("me", "g2", "a", "x"),
                    group("me", "g3", "a", "b", "x"), group("me", "g4", "a", "b", "c", "x"),
                    group("me", "keep", "a", "b"), group("other", "theirs", "x"));
            return null;
        });
        List<DeviceGroupBean> mine = off(() -> dao.selectAll("me"));
        // Only the account's own groups come back, last inserted first.
        assertEquals(List.of("keep", "g4", "g3", "g2", "g1"), names(mine));

        off(() -> {
            dao.deleteByDeviceId("x");
            return null;
        });
        assertEquals(List.of("keep"), names(off(() -> dao.selectAll("me"))));
        // Deleting by device id also removed the other account's group, so that delete is not
        // limited to one account.
        assertEquals(List.of(), names(off(() -> dao.selectAll("other"))));

        // The row read before the delete; update and delete find it by its Room key, not by its
        // name.
        DeviceGroupBean kept = mine.get(0);
        kept.groupName = "renamed";
        off(() -> {
            dao.update(kept);
            return null;
        });
        assertEquals(List.of("renamed"), names(off(() -> dao.selectAll("me"))));
        off(() -> {
            dao.delete(kept);
            return null;
        });
        assertEquals(List.of(), names(off(() -> dao.selectAll("me"))));
    }
}
