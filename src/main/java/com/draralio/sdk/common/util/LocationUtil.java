/*
 * Builds a LocationInfo from the newest location that any enabled provider already holds, without
 * asking for a new fix. When a Geocoder is present, it adds the city and country name found for
 * those coordinates. Geocoder failures are only logged, so the coordinates still come back without
 * place names.
 */
package com.draralio.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.draralio.sdk.common.entity.LocationInfo;

import java.util.List;
import java.util.Locale;

public class LocationUtil {

    /**
     * The newest last-known fix of any provider, with the city and country the Geocoder gives
     * for it; null without a location permission or a fix.
     */
    @SuppressLint("MissingPermission")
    public static LocationInfo getLastLocation(Context context) {
        // Either location permission is enough; the method gives up only when both are denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        // getProviders(true) lists only enabled providers. Each provider's cached fix is compared
        // by its time, so a fix from a later time replaces one from an earlier time whichever
        // provider gave it.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) return null;
        LocationInfo info = new LocationInfo();
        info.setLocation(new LocationInfo.Location(best.getLatitude(), best.getLongitude()));
        // isPresent is false on devices with no geocoding backend, and then the city and country
        // stay unset.
        if (Geocoder.isPresent()) {
            try {
                // getFromLocation can do a network lookup and blocks until it answers, so this
                // whole method can take as long as that lookup.
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // Only the first address is used, and its locality or country name may itself
                    // be null.
                    info.setCity(addresses.get(0).getLocality());
                    info.setCountry(addresses.get(0).getCountryName());
                }
            } catch (Exception e) {
                FSLogcat.e("LocationUtil", "geocoder: " + e.getMessage());
            }
        }
        return info;
    }
}
