/*
 * Shared string constants: keys, unit symbols and the two device models with their short codes.
 * PreferencesManager turns a stored code into a model name, and AlarmActivity uses TEMPERATURE and
 * ALARM to pick a server path.
 */
package prirerio.com.prirerio.Testo;

public class Testo
{
    public static final String GCM_PROJECT_NUMBER    = "YOUR_GCM_PROJECT_NUMBER";

    public static final String TEMP = "TEMP";
    public static final String VER = "VER";
    public static final String GSM = "GSM";
    public static final String PLUS = "+";
    public static final String MINUS = "-";
    public static final String PERC = "%";
    public static final String VOLT = "V";
    public static final String IT = "IT";
    public static final String FT_105 = "FT-105";
    /**
     * Stored list code for FT-105; FT_2500_V is the code for FT-2500.
     */
    public static final String FT_105_V = "1";
    public static final String FT_2500 = "FT-2500";
    public static final String FT_2500_V = "2";
    public static final String RH = "RH";
    public static final String BAT = "BAT";
    public static final String SENSOR_ID = "SENSORE";
    public static final String CCID = "CCID";
    public static final String TEMPERATURE = "TEMPERATURE";
    public static final String ALARM = "ALARM";
    public static final String TIME = "TIME";
}
