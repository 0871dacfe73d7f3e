/*
 * Marker interface that adds no members to DeviceInfoListener.
 */
package app.edc;

public interface EdcHandler extends DeviceInfoListener {

}
