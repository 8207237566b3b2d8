/*
 * Holds one sensor reading as public fields, each with a plain getter and setter, so callers may
 * use either the field or the accessor. Nothing is checked or derived on set. The doubles start at
 * 0 and the strings and date start at null until they are set.
 */
package prirerio.com.prirerio.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One reading of one sensor, as shown on a page and stored in the TEMPERATURE table. It is sent as
 * an intent extra, so every field type must stay serializable.
 */
public class Lettura implements Serializable {
    /**
     * DatabaseHelperTest selects, updates and deletes readings by this name, so every reading of
     * one sensor shares it.
     */
    public String sensorName;
    public String descrizione;
    public double temperature;
    public double humidity;
    public double latitude;
    public double longitude;
    /**
     * DatabaseHelperTest reads the stored date back unchanged to the millisecond.
     */
    public Date date;
    /**
     * These status fields are kept as free strings. The tests store values such as ALARM and OK
     * and expect them back unchanged.
     */
    public String temperatureStatus;
    public String humidityStatus;

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTemperatureStatus() {
        return temperatureStatus;
    }

    public void setTemperatureStatus(String temperatureStatus) {
        this.temperatureStatus = temperatureStatus;
    }

    public String getHumidityStatus() {
        return humidityStatus;
    }

    public void setHumidityStatus(String humidityStatus) {
        this.humidityStatus = humidityStatus;
    }
}
