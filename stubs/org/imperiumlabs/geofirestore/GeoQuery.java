// Stand-in for org.imperiumlabs.geofirestore.GeoQuery (GeoFirestore is not served here): watches the
// collection's located documents and reports those within the radius (great-circle distance) as
// entered, moved, changed and exited, and "ready" once the first result is in; without listeners it
// stops watching.
package org.imperiumlabs.geofirestore;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.imperiumlabs.geofirestore.listeners.GeoQueryDataEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class GeoQuery {
    private final GeoFirestore geoFirestore;
    private final GeoPoint center;
    private final double radiusKm;
    private final List<GeoQueryDataEventListener> listeners = new ArrayList<>();
    private final Map<String, DocumentSnapshot> inside = new LinkedHashMap<>();
    private ListenerRegistration registration;
    private boolean ready;

    GeoQuery(GeoFirestore geoFirestore, GeoPoint center, double radiusKm) {
        this.geoFirestore = geoFirestore;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    public synchronized void addGeoQueryDataEventListener(GeoQueryDataEventListener listener) {
        if (listeners.contains(listener)) throw new IllegalArgumentException("Added the same listener twice to a GeoQuery!");
        listeners.add(listener);
        if (registration == null) {
            // The whole collection ordered by "g" is watched and filtered by distance in
            // onSnapshot, whereas the library queries only the geohash ranges that cover the
            // circle, so every located document is read on each snapshot.
            registration = geoFirestore.getCollectionReference().orderBy("g").addSnapshotListener(this::onSnapshot);
        } else {
            for (DocumentSnapshot doc : inside.values()) listener.onDocumentEntered(doc, GeoFirestore.locationOf(doc.getData()));
            if (ready) listener.onGeoQueryReady();
        }
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
        if (registration != null) registration.remove();
        registration = null;
        inside.clear();
        ready = false;
    }

    private synchronized void onSnapshot(QuerySnapshot snapshot, FirebaseFirestoreException error) {
        List<GeoQueryDataEventListener> all = new ArrayList<>(listeners);
        if (error != null) {
            for (GeoQueryDataEventListener l : all) l.onGeoQueryError(error);
            return;
        }
        Set<String> seen = new HashSet<>();
        for (QueryDocumentSnapshot doc : snapshot) {
            GeoPoint location = GeoFirestore.locationOf(doc.getData());
            if (location == null || GeoFirestore.distanceKm(center, location) > radiusKm) continue;
            seen.add(doc.getId());
            DocumentSnapshot before = inside.put(doc.getId(), doc);
            if (before == null) {
                for (GeoQueryDataEventListener l : all) l.onDocumentEntered(doc, location);
            } else if (!Objects.equals(before.getData(), doc.getData())) {
                boolean moved = !location.equals(GeoFirestore.locationOf(before.getData()));
                for (GeoQueryDataEventListener l : all) {
                    if (moved) l.onDocumentMoved(doc, location);
                    l.onDocumentChanged(doc, location);
                }
            }
        }
        for (String id : new ArrayList<>(inside.keySet())) {
            if (seen.contains(id)) continue;
            DocumentSnapshot gone = inside.remove(id);
            for (QueryDocumentSnapshot doc : snapshot) if (doc.getId().equals(id)) gone = doc;
            for (GeoQueryDataEventListener l : all) l.onDocumentExited(gone);
        }
        if (!ready) {
            ready = true;
            for (GeoQueryDataEventListener l : all) l.onGeoQueryReady();
        }
    }
}
