/*
 * Checks the call log store on its own, against the test application's context: the per-number
 * call count, the last number dialled, the order of the grouped log, and the per-number call list.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;

import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.ui.calllog.CallLogRecord;
import com.prirara.zeo.ui.calllog.ChildCallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The call log's rules. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDaoTest {

    @Test
    public void countsListsAndOrdersCalls() throws Exception {
        CallLogDao dao = new CallLogDao(RuntimeEnvironment.getApplication());
        // An unknown number yields -1, not 0, and an empty log yields an empty last number.
        assertEquals(-1, dao.getNoOfTimes("4471"));
        assertEquals("", dao.getLastNumber());
        dao.addMasterContact("4471", "Alice", 1);
        dao.addChildCall("4471", "00:10");
        dao.addMasterContact("5550100", "Unknown", 1);
        // The pause gives the update a later timestamp than the second contact's, which makes the
        // order of the grouped list below deterministic.
        Thread.sleep(5);
        dao.updateMasterContact("4471", "Alice", 2);
        dao.addChildCall("4471", "01:05");
        dao.addChildCall("5550100", "00:03");

        // The count comes from the last updateMasterContact call, 2, not from the number of child
        // calls added.
        assertEquals(2, dao.getNoOfTimes("4471"));
        assertEquals("4471", dao.getLastNumber());
        List<CallLogRecord> logs = dao.getCallLogs();
        assertEquals("4471", logs.get(0).getNumber());
        // The grouped record returns its count as a string and its duration from that number's
        // most recent child call.
        assertEquals("2", logs.get(0).getCount());
        assertEquals("01:05", logs.get(0).getDuration());
        assertEquals("5550100", logs.get(1).getNumber());
        List<ChildCallRecord> calls = dao.getChildCalls("4471");
        assertEquals(2, calls.size());
        assertEquals("01:05", calls.get(0).getDuration());
        // Child calls come back newest first: the 01:05 call precedes the 00:10 call.
        assertEquals("00:10", calls.get(1).getDuration());
    }
}
