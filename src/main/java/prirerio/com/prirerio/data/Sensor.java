/*
 * Declares an empty Sensor type with no fields or methods.
 */
package prirerio.com.prirerio.data;

public class Sensor {
}
