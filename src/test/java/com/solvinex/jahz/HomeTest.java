package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import org.junit.Test;

/**
 * Tests for the home and car choice screens. Each click's effect is read from the stored
 * preferences and the next started intent.
 */
public class HomeTest extends AppTest {
    @Test
    public void nowAndLaterStoreTheBookingAndOpenChooseCar() {
        MainActivity home = open(MainActivity.class);
        // The click runs synchronously, so the preferences and started intent can be checked right
        // after it.
        home.findViewById(R.id.now).performClick();
        assertEquals(ChooseCarActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Now", Utility.getStringSharedPreferences(app, Constants.BOOK_TYPE));
        // Checks only the shape of bookTime's pattern, since the clock value differs from run to
        // run.
        assertTrue(Utility.getStringSharedPreferences(app, Constants.BOOK_TIME).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A delta of 0 works because the double is stored by its exact bits.
        assertEquals(PICKUP_LAT, Utility.getDoubleSharedPreferences(app, Constants.LATITUDE), 0);
        assertEquals(PICKUP_LNG, Utility.getDoubleSharedPreferences(app, Constants.LONGITUDE), 0);

        home.findViewById(R.id.later).performClick();
        // The first nextStarted call already consumed the Now click's intent, so this reads the
        // Later click's.
        assertEquals(ChooseCarActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Later", Utility.getStringSharedPreferences(app, Constants.BOOK_TYPE));
    }

    @Test
    public void aCarRowStoresItsTypeAndOpensTheNextStep() {
        Utility.setStringSharedPreference(app, Constants.BOOK_TYPE, "Now");
        // The test changes BOOK_TYPE below without reopening the screen, which relies on each
        // click reading the stored type.
        ChooseCarActivity choose = open(ChooseCarActivity.class);
        choose.findViewById(R.id.lay2).performClick();
        assertEquals("8", Utility.getStringSharedPreferences(app, Constants.CAR_TYPE));
        // With BOOK_TYPE "Now", this row's click goes straight to the request screen.
        assertEquals(SendJahzRequestActivity.class.getName(), nextStarted().getComponent().getClassName());

        Utility.setStringSharedPreference(app, Constants.BOOK_TYPE, "Later");
        choose.findViewById(R.id.lay4).performClick();
        assertEquals("6", Utility.getStringSharedPreferences(app, Constants.CAR_TYPE));
        // With "Later", the click goes to the pickup time screen first.
        assertEquals(TimeOptionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
