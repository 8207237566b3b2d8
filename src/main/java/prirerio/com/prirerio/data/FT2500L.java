/*
 * Plain record of one sensor's latest reading together with the channel it belongs to. It holds
 * ids and names for both, a description, temperature, humidity, latitude, longitude, the reading
 * time as a Date and a status string for temperature and for humidity. Every field is public and
 * is also reachable through getters and setters that only read or assign it, with no checks or
 * conversions. Unlike FT105L, the sensor id here is a Long and the time is a Date.
 */
package prirerio.com.prirerio.data;

import java.util.Date;

public class FT2500L {

    /**
     * The ids are boxed Long, so they can be null, and comparing two of them with == checks
     * identity rather than value.
     */
    public Long channel_id;
    public String channel_name;
    public Long sensor_id;
    public String sensor_name;
    public String descrizione;
    /**
     * Each measure and coordinate is boxed, so it may be null, and unboxing a null throws
     * NullPointerException.
     */
    public Double ultima_lettura_temperatura;
    public Double ultima_lettura_umidita;
    public Double ultima_lettura_latitudine;
    public Double ultima_lettura_longitudine;
    public Date ultima_lettura_date;
    public String temperatura_status;
    public String umidita_status;


    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public Long getSensor_id() {
        return sensor_id;
    }

    public void setSensor_id(Long sensor_id) {
        this.sensor_id = sensor_id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public Double getUltima_lettura_temperatura() {
        return ultima_lettura_temperatura;
    }

    public void setUltima_lettura_temperatura(Double ultima_lettura_temperatura) {
        this.ultima_lettura_temperatura = ultima_lettura_temperatura;
    }

    public Double getUltima_lettura_umidita() {
        return ultima_lettura_umidita;
    }

    public void setUltima_lettura_umidita(Double ultima_lettura_umidita) {
        this.ultima_lettura_umidita = ultima_lettura_umidita;
    }

    public Double getUltima_lettura_latitudine() {
        return ultima_lettura_latitudine;
    }

    public void setUltima_lettura_latitudine(Double ultima_lettura_latitudine) {
        this.ultima_lettura_latitudine = ultima_lettura_latitudine;
    }

    public Double getUltima_lettura_longitudine() {
        return ultima_lettura_longitudine;
    }

    public void setUltima_lettura_longitudine(Double ultima_lettura_longitudine) {
        this.ultima_lettura_longitudine = ultima_lettura_longitudine;
    }

    public Date getUltima_lettura_date() {
        return ultima_lettura_date;
    }

    public void setUltima_lettura_date(Date ultima_lettura_date) {
        // The Date reference is stored as passed, so later changes to that Date object also show
        // through this field.
        this.ultima_lettura_date = ultima_lettura_date;
    }

    public String getTemperatura_status() {
        return temperatura_status;
    }

    public void setTemperatura_status(String temperatura_status) {
        this.temperatura_status = temperatura_status;
    }

    public String getUmidita_status() {
        return umidita_status;
    }

    public void setUmidita_status(String umidita_status) {
        this.umidita_status = umidita_status;
    }

    public Long getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Long channel_id) {
        this.channel_id = channel_id;
    }

    public String getSensor_name() {
        return sensor_name;
    }

    public void setSensor_name(String sensor_name) {
        this.sensor_name = sensor_name;
    }
}
