/*
 * Reads connection and display settings from the app's default shared preferences. Missing or
 * empty values, and values equal to their own key, become null or a default, so callers only have
 * to test for null.
 */
package prirerio.com.prirerio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import prirerio.com.prirerio.Testo.Testo;

public class PreferencesManager
{
    public static final String  REGISTERED                  = "notify_alarm";
    public static final String  LIST_TYPE                   = "list_type";
    public static final String  DB_STORE                    = "db_store";
    public static final String  IP_ADDRESS                  = "ip_address";
    public static final String  PORT_NUMBER                 = "port_number";

    private String prefix;
    private SharedPreferences standardPreferences;

    public PreferencesManager(Context context)
    {
        standardPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Maps the stored list code to a model name: "1" gives FT-105 and "2" gives FT-2500. Anything
     * else, including an empty value or the key's own name, gives null.
     */
    public String getType()
    {
        String type;

        type = standardPreferences.getString(LIST_TYPE, null);
        if (!TextUtils.isEmpty(type))
        {
            if (LIST_TYPE.equals(type))
                type = null;
            else
                switch (type)
                {
                    case Testo.FT_105_V:
                        type = Testo.FT_105;
                        break;
                    case Testo.FT_2500_V:
                        type = Testo.FT_2500;
                        break;
                    default:
                        type = null;
                        break;
                }
        }
        else
            type = null;
        return type;
    }

    /**
     * Defaults to true when the key is absent. A stored value that is not a boolean makes
     * getBoolean throw; that exception is caught, and the result is also true.
     */
    public boolean getDbStore()
    {
        boolean result;

        result = true;
        try
        {
            result = standardPreferences.getBoolean(DB_STORE, true);
        }
        catch (Exception ex)
        {
        }
        return result;
    }

    /**
     * Same default-true rule as getDbStore, applied to the registered flag.
     */
    public boolean getRegistered()
    {
        boolean result;

        result = true;
        try
        {
            result = standardPreferences.getBoolean(REGISTERED, true);
        }
        catch (Exception ex)
        {
        }
        return result;
    }

    /**
     * Null when the address is unset, empty or equal to the key name itself; otherwise the stored
     * text is returned as is, with no format check.
     */
    public String getIpAddress()
    {
        String result;

        result = standardPreferences.getString(IP_ADDRESS, null);
        if (!TextUtils.isEmpty(result))
        {
            if (IP_ADDRESS.equals(result))
                result = null;
        }
        else
            result = null;

        return result;
    }

    /**
     * Follows the same rules as getIpAddress; the port stays a string.
     */
    public String getPortNumber()
    {
        String result;

        result = standardPreferences.getString(PORT_NUMBER, null);
        if (!TextUtils.isEmpty(result))
        {
            if (PORT_NUMBER.equals(result))
                result = null;
        }
        else
            result = null;
        return result;
    }
}
