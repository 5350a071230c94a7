// Stand-in for Play services' LocationSettingsResponse (com.google.android.gms:play-services-location;
// see LocationRequest for why the served one is not used): the answer when the settings suffice.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
