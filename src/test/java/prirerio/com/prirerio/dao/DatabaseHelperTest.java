/*
 * Round-trips readings through the app's DatabaseHelper. One reading is added alone and two in a
 * batch, then read back by id and by sensor, then updated and deleted by sensor name. The test
 * shows that ids start at 1 in insert order, a missing id gives null, and getAllLetture lists a
 * sensor's readings in insert order.
 */
package prirerio.com.prirerio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.data.Lettura;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Each column gets a different value, so a column read into the wrong field would fail an
     * assert.
     */
    private static Lettura lettura(String sensor, double temperature, long time) {
        Lettura lettura = new Lettura();
        lettura.setSensorName(sensor);
        lettura.setTemperature(temperature);
        lettura.setHumidity(50.5);
        lettura.setLatitude(45.1);
        lettura.setLongitude(7.6);
        lettura.setDate(new Date(time));
        lettura.setTemperatureStatus("ALARM");
        lettura.setHumidityStatus("OK");
        return lettura;
    }

    @Test
    public void readingsRoundTrip() {
        DatabaseHelper db = FT2500Application.getDatabaseHelper();
        db.addLettura(lettura("S01", 4.5, 1000L));
        db.addLetture(Arrays.asList(lettura("S01", 5.5, 2000L), lettura("S02", -2.5, 3000L)));

        // Id 1 is the reading added alone, and the batch takes ids 2 and 3 in list order.
        Lettura first = db.getLettura(1);
        assertEquals("S01", first.getSensorName());
        assertEquals(4.5, first.getTemperature(), 0);
        assertEquals(50.5, first.getHumidity(), 0);
        assertEquals(45.1, first.getLatitude(), 0);
        assertEquals(7.6, first.getLongitude(), 0);
        assertEquals(1000L, first.getDate().getTime());
        assertEquals("ALARM", first.getTemperatureStatus());
        assertEquals("OK", first.getHumidityStatus());
        assertEquals("S02", db.getLettura(3).getSensorName());
        assertNull(db.getLettura(99));
        assertEquals(2000L, db.getAllLetture("S01").get(1).getDate().getTime());
        assertEquals(-2.5, db.getAllLetture("S02").get(0).getTemperature(), 0);

        // update and delete act on every reading of the sensor
        assertEquals(2, db.updateLettura(lettura("S01", 30, 0)));
        for (Lettura updated : db.getAllLetture("S01")) assertEquals(30, updated.getTemperature(), 0);
        assertEquals(2000L, db.getAllLetture("S01").get(1).getDate().getTime());
        // The reading passed differs from the stored ones in temperature and date, yet every S01
        // row is removed, so the match is by sensor name.
        db.deleteLettura(lettura("S01", 0, 0));
        assertTrue(db.getAllLetture("S01").isEmpty());
        assertEquals(1, db.getAllLetture("S02").size());
    }
}
