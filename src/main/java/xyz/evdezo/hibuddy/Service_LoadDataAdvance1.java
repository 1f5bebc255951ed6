/*
 * Finds posts near the device and caches their media in app storage. onStartCommand sets up the
 * location client before the base class hands the intent to onHandleIntent on its worker thread.
 * The "nearby" action leads to requestLocation, which reads the last known fix and starts a geo
 * query on the "xpression" collection. When that query is ready, the matching ids, ordered by
 * their "time" field, are saved to preferences, and at most the newest ten are queried again as
 * posts visible to "all". downloadMedia then writes each post's image or GIF to "ximages" and its
 * thumbnail to "xthumbnail" under getFilesDir(). Each step runs from the completion callback of
 * the one before it.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.storage.StorageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Service_LoadDataAdvance1 extends IntentService
{
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    Context context;
    Double latitude;
    Double longitude;
    com.google.android.gms.location.FusedLocationProviderClient locationClient;
    /**
     * Geo-query helper bound to the same "xpression" collection that the later whereIn query
     * reads; the document ids it reports are matched against that collection's "postkey" field.
     */
    org.imperiumlabs.geofirestore.GeoFirestore geoQuery = new org.imperiumlabs.geofirestore.GeoFirestore(
            firestore.collection("xpression"));
    /**
     * Replaced as a whole in onGeoQueryReady with the ids in ascending time order, so its tail
     * holds the newest posts.
     */
    List postKeys = new ArrayList<>();
    /**
     * Kept as a field so the anonymous listener can detach itself from the query once it is ready
     * or has failed.
     */
    org.imperiumlabs.geofirestore.GeoQuery nearbyTask;
    /**
     * Upper bound on how many ids go into the whereIn query. onGeoQueryReady lowers it to the list
     * size when fewer than 10 ids were found, and caps it at 10.
     */
    int postLimit = 10;
    /**
     * Maps each entered document's "time" value to its id. TreeMap keeps its keys ascending, so
     * values() comes out oldest first. If two documents share a time, only the id entered later is
     * kept.
     */
    TreeMap<Long, String> postKeysByTime = new TreeMap<>();
    public Service_LoadDataAdvance1()
    {
        super("Service_LoadDataAdvance1");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Both fields are set before super.onStartCommand queues the intent, because
        // onHandleIntent reaches locationClient through loadNearby on the worker thread.
        context = getApplicationContext();
        locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("MissingPermission")
    private void loadNearby()
    {
        requestLocation();
    }
    private boolean hasLocationPermission()
    {
        // Coarse and fine location must both be granted; with only coarse granted this returns
        // false and no lookup happens.
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
    private void requestLocation()
    {
        // Without permission, or with both providers off, the method returns quietly and no query
        // or download follows.
        if (hasLocationPermission() && isLocationEnabled())
        {
            // getLastLocation returns the cached fix rather than requesting a new one. A failed
            // task or a null result, when no fix is cached, also ends the chain here.
            locationClient.getLastLocation().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Location>()
            {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Location> task)
                {
                    final Location location = task.isSuccessful() ? task.getResult() : null;
                    if (location != null)
                    {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Service_LoadDataAdvance1.this.queryNearbyPosts();
                    }
                }
            });
        }
    }
    private boolean isLocationEnabled()
    {
        // One enabled provider, GPS or network, is enough.
        LocationManager locationManager = ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    private void queryNearbyPosts()
    {
        // Circle of radius 100.0 around the fix just read; requestLocation sets latitude and
        // longitude before calling this.
        nearbyTask= geoQuery.queryAtLocation(new GeoPoint(latitude, longitude), 100.0);
        nearbyTask.addGeoQueryDataEventListener(new org.imperiumlabs.geofirestore.listeners.GeoQueryDataEventListener()
        {
            @Override
            public void onDocumentExited(DocumentSnapshot doc)
            {
            }
            @Override
            public void onDocumentEntered(DocumentSnapshot doc, GeoPoint geo)
            {
                // Only entries are recorded. Exits, moves and changes are ignored because the
                // result is read once, when the query first reports ready.
                Service_LoadDataAdvance1.this.postKeysByTime.put((Long) doc.get("time"), doc.getId());
            }
            @Override
            public void onDocumentMoved(DocumentSnapshot doc, GeoPoint geo)
            {
            }
            @Override
            public void onDocumentChanged(DocumentSnapshot doc, GeoPoint geo)
            {
            }
            @Override
            public void onGeoQueryReady()
            {
                // Detaching all listeners makes the query one-shot, so documents entering later
                // never reach postKeysByTime or start a second download.
                nearbyTask.removeAllListeners();
                Service_LoadDataAdvance1.this.postKeys = new ArrayList<>(postKeysByTime.values());
                if(!Service_LoadDataAdvance1.this.postKeys.isEmpty())
                {
                    // The preference is stored as a HashSet, so readers of "nearbylist" get the
                    // nearby ids without their time order.
                    Set<String> set= new HashSet<>();
                    set.addAll(Service_LoadDataAdvance1.this.postKeys);
                    SharedPreferences.Editor editor= getSharedPreferences("basicinfo", MODE_PRIVATE).edit();
                    editor.putStringSet("nearbylist", set);
                    editor.apply();
                    // Example: with 7 ids, postLimit becomes 7 and the sublist covers ids 0 to 6.
                    // With 25 ids, postLimit stays 10 and subList(15, 25) picks the ten with the
                    // largest time values.
                    if(Service_LoadDataAdvance1.this.postKeys.size() < 10)
                    {
                        Service_LoadDataAdvance1.this.postLimit= Service_LoadDataAdvance1.this.postKeys.size();
                    }
                    if(Service_LoadDataAdvance1.this.postLimit > 10)
                    {
                        Service_LoadDataAdvance1.this.postLimit= 10;
                    }
                    // Ids are matched against the "postkey" field, filtered to visibleto equal to
                    // "all", and sorted newest first by "time".
                    Query query= firestore.collection("xpression").whereIn("postkey", Service_LoadDataAdvance1.this.postKeys.subList(Service_LoadDataAdvance1.this.postKeys.size() - Service_LoadDataAdvance1.this.postLimit, Service_LoadDataAdvance1.this.postKeys.size())).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING);
                    downloadMedia(query);
                }
            }
            @Override
            public void onGeoQueryError(Exception e)
            {
                // On error the query is detached, and nothing is saved or downloaded.
                nearbyTask.removeAllListeners();
            }
        });
    }
    /**
     * Runs the query once and, for each result document, starts independent asynchronous
     * downloads. Files are named after the document's "postkey" value.
     */
    private void downloadMedia(Query query)
    {
        FirebaseStorage image_xstorage= FirebaseStorage.getInstance("gs://media-images.example");
        FirebaseStorage video_xstorage= FirebaseStorage.getInstance("gs://media-videos.example");
        // Both directories sit in app-private internal storage. mkdir creates only the last path
        // element, which is enough because getFilesDir() already exists.
        File file= getFilesDir();
        final File image_thumbDir= new File(file, "ximages");
        final File thumbDir= new File(file, "xthumbnail");
        if(!image_thumbDir.exists())
        {
            image_thumbDir.mkdir();
        }
        if(!thumbDir.exists())
        {
            thumbDir.mkdir();
        }
        query.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<QuerySnapshot> task)
            {
                // A failed query is dropped without a retry.
                if(task.isSuccessful())
                {
                    for(QueryDocumentSnapshot doc: task.getResult())
                    {
                        // A document may carry an image, a thumbnail, both or neither; each field
                        // is handled separately.
                        if(doc.get("image") != null && !"".equals(doc.get("image")))
                        {
                            final String postkey= (String) doc.get("postkey");
                            String image= (String) doc.get("image");
                            // The "image" value is a full storage URL, resolved against the image
                            // bucket's instance.
                            final StorageReference imageRef= image_xstorage.getReferenceFromUrl(image);
                            imageRef.getMetadata().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<StorageMetadata>()
                            {
                                @Override
                                public void onSuccess(StorageMetadata metaData)
                                {
                                    // The file extension follows the stored content type:
                                    // "image/gif" gives postkey.gif, and anything else gives
                                    // postkey.jpeg.
                                    if(metaData.getContentType().equals("image/gif"))
                                    {
                                        final File dst= new File(image_thumbDir, postkey + ".gif");
                                        // postkey comes from the document, so the resolved path is
                                        // checked to stay inside image_thumbDir. A name that
                                        // resolves elsewhere skips only this post's image.
                                        if(!isInsideDir(image_thumbDir, dst))
                                        {
                                            return;
                                        }
                                        imageRef.getFile(dst).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                                        {
                                            @Override
                                            public void onFailure(@NonNull  Exception e)
                                            {
                                                // A failed download removes whatever partial file
                                                // was left at dst.
                                                dst.delete();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        final File dst= new File(image_thumbDir, postkey + ".jpeg");
                                        if(!isInsideDir(image_thumbDir, dst))
                                        {
                                            return;
                                        }
                                        imageRef.getFile(dst).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                                        {
                                            @Override
                                            public void onFailure(@NonNull  Exception e)
                                            {
                                                  dst.delete();
                                            }
                                        }).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>()
                                        {
                                            @Override
                                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
                                            {

                                            }
                                        });
                                    }
                                }
                            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                            {
                                @Override
                                public void onFailure(@NonNull  Exception e)
                                {

                                }
                            });
                        }
                        // Thumbnail handling is independent of the image branch above, so it runs
                        // even when the image's metadata fetch fails.
                        if(doc.get("thumbnail") != null && !"".equals(doc.get("thumbnail")))
                        {
                            String thumbnail= (String) doc.get("thumbnail");
                            final String postkey= (String) doc.get("postkey");
                            final File dst= new File(thumbDir, postkey + ".jpeg");
                            // Same directory check as for images; continue moves on to the next
                            // document.
                            if(!isInsideDir(thumbDir, dst))
                            {
                                continue;
                            }
                            StorageReference videoRef;
                            // If the reference cannot be built from the video bucket, the same
                            // path is looked up through FirebaseStorage.getInstance() instead.
                            try
                            {
                                videoRef= video_xstorage.getReferenceFromUrl(thumbnail);
                            }
                            catch (Exception e)
                            {
                                videoRef= FirebaseStorage.getInstance().getReferenceFromUrl(thumbnail);
                            }
                            videoRef.getFile(dst).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                            {
                                @Override
                                public void onFailure(@NonNull  Exception e)
                                {

                                    dst.delete();
                                }
                            }).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>()
                            {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
                                {

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolves ".." segments and symbolic links. The trailing
     * separator matters: for the directory /data/files/ximages, the file
     * /data/files/ximages2/a.jpeg starts with /data/files/ximages but not with
     * /data/files/ximages/, so it is rejected. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            String base= dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent, as on a restart without one, is ignored.
        if(intent == null)
        {
            return;
        }
        else
        {
            // Only the "nearby" action does any work; other actions fall through with nothing
            // done.
            if("nearby".equals(intent.getAction()))
            {
                // Exceptions from the storage queries or from starting the location lookup are
                // swallowed here; callbacks that fail later run outside this try.
                try
                {
                    // getUuidForPath and getAllocatableBytes exist only from API 26
                    // (Build.VERSION_CODES.O), hence the version check before calling them.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        StorageManager storageManager = getApplicationContext().getSystemService(StorageManager.class);
                        UUID appSpecificInternalDirUuid = storageManager.getUuidForPath(getFilesDir());
                        long availableBytes = storageManager.getAllocatableBytes(appSpecificInternalDirUuid);
                        if(availableBytes > 209715200)
                        {
                            loadNearby();
                        }
                        else
                        {
                            loadNearby();
                        }
                    }
                    else
                    {
                        loadNearby();
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }
}
