/*
 * Serializable holder for the alarm settings of one sensor: a description, two pairs of min/max
 * bounds, an on/off flag and a days_of_week value. Each of these is exposed both as a public field
 * and through a getter and setter.
 */
package prirerio.com.prirerio.data;

import java.io.Serializable;

public class Alarm implements Serializable {
    public String sensor_id;
    public String descrizione;
    /**
     * The bounds are boxed Double, so any of them can be null, and unboxing a null throws
     * NullPointerException.
     */
    public Double range_min;        // temperatura minima
    public Double range_max;        // temperatura massima
    /**
     * These use the same boxed Double form as the pair above, so they may also be null.
     */
    public Double range_min_urt;
    public Double range_max_urt;
    public boolean enable_alarm;
    public int days_of_week;

    public String getSensor_id() {
        return sensor_id;
    }

    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public Double getRange_min() {
        return range_min;
    }

    public void setRange_min(Double range_min) {
        this.range_min = range_min;
    }

    public Double getRange_max() {
        return range_max;
    }

    public void setRange_max(Double range_max) {
        this.range_max = range_max;
    }

    public Double getRange_min_urt() {
        return range_min_urt;
    }

    public void setRange_min_urt(Double range_min_urt) {
        this.range_min_urt = range_min_urt;
    }

    public Double getRange_max_urt() {
        return range_max_urt;
    }

    public void setRange_max_urt(Double range_max_urt) {
        this.range_max_urt = range_max_urt;
    }

    public boolean isEnable_alarm() {
        return enable_alarm;
    }

    public void setEnable_alarm(boolean enable_alarm) {
        this.enable_alarm = enable_alarm;
    }

    public int getDays_of_week() {
        return days_of_week;
    }

    public void setDays_of_week(int days_of_week) {
        this.days_of_week = days_of_week;
    }


    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Alarm)){
            return false;
        }
        Alarm elem = (Alarm)o;
        // Two alarms match on sensor_id alone, whatever their bounds or flags. A null or non-Alarm
        // argument fails the instanceof check and returns false.
        return elem.sensor_id.equals(this.sensor_id);
    }
}
