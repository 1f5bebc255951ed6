/*
 * Keeps hashtag search results in a multimap from each post's thumbnail to nine ordered field
 * strings, and exposes one selected post through plain fields. startSearch hands the tag to a
 * SearchTask on a new thread whose listener fills videoData; loadLatest later drops the key shown
 * last and copies another key's fields into video, postKey, views and the rest.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.FirebaseFirestore;

import com.google.common.collect.ListMultimap;

public class HashtagVideoCache{

    ListMultimap<String, String> videoData = com.google.common.collect.ArrayListMultimap.create();
    final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    String video, postKey, buddyId, profPic, uid, time, searchTag, lastKey, currentKey;
    Long likes, views, waCount;

    public void startSearch(String current, String last)
    {
        new Thread(new SearchTask(this,current)).start();
    }

    public void loadLatest(String current)
    {
        if(videoData.size()>0)
        {
            videoData.removeAll(lastKey);
            if(videoData.size()>0)
            {
                searchTag= current;
                currentKey=videoData.keySet().toArray()[videoData.keySet().size()-1].toString();
                lastKey=currentKey;

                // Indexes 0 to 8 follow the put order in SearchResultListener, so both places must
                // change together.
                video=videoData.get(currentKey).get(0);
                postKey=videoData.get(currentKey).get(1);
                views= Long.valueOf(videoData.get(currentKey).get(2));
                buddyId=videoData.get(currentKey).get(3);
                time=videoData.get(currentKey).get(4);
                likes= Long.valueOf(videoData.get(currentKey).get(5));
                waCount= Long.valueOf(videoData.get(currentKey).get(6));
                profPic=videoData.get(currentKey).get(7);
                uid=videoData.get(currentKey).get(8);
            }
        }
    }
}
