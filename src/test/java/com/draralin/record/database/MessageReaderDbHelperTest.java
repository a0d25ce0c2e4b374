package com.draralin.record.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draralin.record.record.model.RecordMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local record store the screens list, search, rename and delete through. */
@RunWith(RobolectricTestRunner.class)
public class MessageReaderDbHelperTest {

    private static RecordMessage record(String user, String clientId, String name) {
        RecordMessage m = new RecordMessage(1, 3, user, "", "", "", "text " + name, true, true, "", "");
        m.setCliendId(clientId);
        m.setName(name);
        return m;
    }

    @Test
    public void insertQueryByUserUpdateAndDelete() {
        MessageReaderDbHelper db = new MessageReaderDbHelper(RuntimeEnvironment.getApplication());
        db.insertMessage(record("u1", "100", "meeting"));
        db.insertMessage(record("u1", "101", "lecture"));
        db.insertMessage(record("u2", "102", "other"));

        List<RecordMessage> mine = db.queryMessagesByUser("u1", 10);
        assertEquals(2, mine.size());
        assertEquals("101", mine.get(0).getCliendId());
        assertTrue(db.existsByClientId("102"));

        db.updateLocation(mine.get(0).getId(), "renamed", "here", "1", "2");
        assertEquals(1, db.searchMessagesByName("renamed", "u1", 10).size());
        assertEquals(0, db.searchMessagesByName("renamed", "u2", 10).size());

        db.deleteById(mine.get(1).getId());
        assertFalse(db.existsByClientId("100"));
        assertEquals(1, db.queryMessagesByUser("u1", 10).size());
    }
}
