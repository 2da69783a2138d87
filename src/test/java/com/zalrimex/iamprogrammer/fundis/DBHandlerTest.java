package com.zalrimex.iamprogrammer.fundis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    @Test
    public void titledMessagesAreReadBack() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        assertEquals("", db.getData());

        db.save("Welcome", "Your fundi is on the way");
        db.save("It's done", "Rate the job");
        assertEquals("Title :Welcome\nMessage Your fundi is on the way\n\nTitle :It's done\nMessage Rate the job\n\n", db.getData());
    }
}
