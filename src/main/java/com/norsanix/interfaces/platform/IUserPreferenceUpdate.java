/*
 * Marker event with no members, on whose arrival AuthenticationManager reloads the stored user
 * settings.
 */
package com.norsanix.interfaces.platform;

public interface IUserPreferenceUpdate {
}
