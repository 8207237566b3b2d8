/*
 * Plain record of the latest reading of one sensor keyed by a String sensor_id: temperature,
 * humidity, the reading time as text, a status string for each measure and a description. The
 * fields are public and are also reachable through getters and setters that only read or assign
 * them.
 */
package prirerio.com.prirerio.data;

public class FT105L {

    public String sensor_id;
    /**
     * These are boxed Double, so a value may be null, and unboxing a null into a double throws
     * NullPointerException.
     */
    public Double ultima_lettura_temperatura;
    public Double ultima_lettura_umidita;
    /**
     * The reading time is kept as a String; nothing here parses it into a date.
     */
    public String ultima_lettura_date;
    public String temperatura_status;
    public String umidita_status;
    public String descrizione;

    public String getSensor_id() {
        return sensor_id;
    }

    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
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

    public String getUltima_lettura_date() {
        return ultima_lettura_date;
    }

    public void setUltima_lettura_date(String ultima_lettura_date) {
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

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}
