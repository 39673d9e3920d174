/*
 * Checks that DataBaseList keeps one entry for an account logged in twice. A fresh process is
 * started and the list is opened in the app's files directory. Three accounts are added, and the
 * third repeats the first.
 */
package com.quatalin.nemoviewrelease;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBaseListTest {

    @Test
    public void anAccountLoggedInTwiceIsKeptOnceAndBecomesTheLast() {
        CloudAppDriver.newProcess();
        DataBaseList list = DataBaseList.getInstance(App.getContext().getFilesDir().getAbsolutePath() + "/");
        assertNull(list.foundAccount("http://a", "alice", "db1"));
        list.addAccount(new AccountData("http://a", "alice", "db1", "pw"));
        list.addAccount(new AccountData("http://a", "alice", "db2", "pw"));
        // Adding db1 again does not append a third entry. The list still iterates as db1, db2, yet
        // db1 is now reported as the last account.
        list.addAccount(new AccountData("http://a", "alice", "db1", "pw"));

        List<String> saved = new ArrayList<>();
        for (AccountData account : list)
            saved.add(account.getDbName());
        assertEquals(Arrays.asList("db1", "db2"), saved);
        assertEquals("db1", list.getLastAcount().getDbName());
        assertTrue(list.accountDataExist("http://a", "alice", "db2"));
    }
}
