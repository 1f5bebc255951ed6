// Stand-in for org.imperiumlabs.geofirestore.GeoFirestore (GeoFirestore is not served here): stores
// a document's location as the library does (field "g" its geohash, "l" the GeoPoint, merged into
// the document) and makes GeoQuery objects over the collection.
package org.imperiumlabs.geofirestore;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a location into a document of the wrapped collection by merging two fields: "g", a
 * 10-character base-32 geohash built by alternately halving the longitude and latitude ranges, and
 * "l", the GeoPoint. queryAtLocation builds a GeoQuery over this store with the radius capped at
 * 8587, and the package-level helpers read "l" back and give great-circle distances in kilometres.
 */
public class GeoFirestore {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int PRECISION = 10;

    private final CollectionReference collectionReference;

    public GeoFirestore(CollectionReference collectionReference) {
        this.collectionReference = collectionReference;
    }

    CollectionReference getCollectionReference() {
        return collectionReference;
    }

    public void setLocation(String documentID, GeoPoint location) {
        if (documentID == null) return;
        Map<String, Object> updates = new HashMap<>();
        updates.put("g", geoHash(location.getLatitude(), location.getLongitude()));
        updates.put("l", location);
        collectionReference.document(documentID).set(updates, SetOptions.merge());
    }

    public GeoQuery queryAtLocation(GeoPoint center, double radius) {
        return new GeoQuery(this, center, Math.min(radius, 8587));
    }

    /** The document's "l" field as a GeoPoint ([lat, lng] lists are read too), or null. */
    static GeoPoint locationOf(Map<String, Object> data) {
        Object l = data == null ? null : data.get("l");
        if (l instanceof GeoPoint) return (GeoPoint) l;
        if (l instanceof List && ((List<?>) l).size() == 2
                && ((List<?>) l).get(0) instanceof Double && ((List<?>) l).get(1) instanceof Double) {
            double lat = (Double) ((List<?>) l).get(0), lng = (Double) ((List<?>) l).get(1);
            if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) return new GeoPoint(lat, lng);
        }
        return null;
    }

    static String geoHash(double latitude, double longitude) {
        double[] lat = {-90, 90}, lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bits = 0, value = 0;
        while (hash.length() < PRECISION) {
            double[] range = even ? lng : lat;
            double v = even ? longitude : latitude, mid = (range[0] + range[1]) / 2;
            value <<= 1;
            if (v > mid) {
                value |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return hash.toString();
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(GeoPoint a, GeoPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0088 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
