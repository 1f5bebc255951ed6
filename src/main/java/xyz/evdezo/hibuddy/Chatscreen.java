/*
 * Hosts three tabbed pages (friends, groups and a Nirvana page) under a toolbar that shows the
 * signed-in user's name and "@"-prefixed buddy id, with a bottom bar of buttons and labels that
 * open other screens. onCreate applies a saved language, wires the views and the pager, then
 * either sends a signed-out user to language selection or reads the user's Firestore document to
 * fill the toolbar. Once per install, tracked by a "checked1" flag in a separate preferences file,
 * ensureUserProfile fills missing profile fields from the auth account. The static selectionMode
 * flag makes a back press close the current tab's full image instead of leaving the screen.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Chatscreen extends AppCompatActivity implements View.OnClickListener {


    Toolbar toolbar;
    ImageButton chatButton, homeButton, expressButton, trendsButton, profileButton;
    TextView nameText, bidText, homeText, videosText ,chatText, profileText;
    SharedPreferences prefs;
    String buddyId;
    String hobby, userUid,savedBuddyId;
    FirebaseFirestore firestore;
    private FirebaseAuth auth;

    private ViewPager viewPager;

    /**
     * Static, so the value is shared by every instance of this screen; onBackPressed resets it to
     * false after closing a full image on the first two tabs.
     */
    static Boolean selectionMode = false;




    /**
     * Maps pager positions 0, 1 and 2 to the friends, groups and Nirvana fragments; the tab titles
     * are fixed literals and do not follow the saved language.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new frag_chatscreen_buddy();

                case 1:
                    return new frag_chatscreen_group();

                case 2:
                    return new Nirvana();

            }
            // Reached only for positions outside 0–2, which the pager never requests because
            // getCount returns 3.
            return null;

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {

                case 0:
                    return "Friends";
                case 1:
                    return "Groups";
                case 2:
                    return "Nirvana";


            }
            return null;

        }
    }

    /**
     * Reads the user's document and, for each field that is absent, writes just that field with a
     * merge set, so existing fields are kept; every write is separate. Nothing is written if the
     * fetch fails or the document does not exist. Hobby, status and last_online are written on
     * every run regardless of what is stored.
     */
    private void ensureUserProfile() {

        // The background thread only issues the request; Firestore delivers the completion
        // listener on the main thread, after onCreate has returned, so the hobby read at the end
        // of onCreate is already set when it is written.
        new Thread(new Runnable() {
            @Override
            public void run() {

                firestore.collection("users").document(userUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot user = task.getResult();
                            if (user.exists()) {

                                if (user.get("user_uid") == null) {
                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    userInfo.put("user_uid", userUid);
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());

                                }

                                // The field is always created, taking the account's email when
                                // there is one and an empty string otherwise.
                                if (user.get("email") == null) {
                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    if (auth.getCurrentUser().getEmail() != null) {
                                        userInfo.put("email", auth.getCurrentUser().getEmail());
                                    } else {
                                        userInfo.put("email", "");
                                    }
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());

                                }

                                if (user.get("mobileno") == null) {
                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    if (auth.getCurrentUser().getPhoneNumber() != null) {
                                        userInfo.put("mobileno", auth.getCurrentUser().getPhoneNumber());
                                    } else {
                                        userInfo.put("mobileno", "");
                                    }
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());

                                }
                                // Unlike the other fields, an image stored as an empty string is
                                // also replaced, by the account's photo URL when one exists.
                                if (user.get("image") == null || "".equals(user.get("image"))) {
                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    if (auth.getCurrentUser().getPhotoUrl() != null) {
                                        userInfo.put("image", auth.getCurrentUser().getPhotoUrl().toString());
                                    } else {
                                        userInfo.put("image", "");
                                    }
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());

                                }
                                // A name that exists but is blank is replaced only by the display
                                // name; a missing name falls back from display name to phone
                                // number to an empty string.
                                if (user.get("name") != null) {
                                    if ("".equals(user.get("name")) && auth.getCurrentUser().getDisplayName() != null) {
                                        Map<String, Object> userInfo = new HashMap<String, Object>();
                                        userInfo.put("name", auth.getCurrentUser().getDisplayName());
                                        firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());
                                    }
                                } else {
                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    if (auth.getCurrentUser().getDisplayName() != null) {
                                        userInfo.put("name", auth.getCurrentUser().getDisplayName());
                                    } else if (auth.getCurrentUser().getPhoneNumber() != null) {
                                        userInfo.put("name", auth.getCurrentUser().getPhoneNumber());
                                    } else {
                                        userInfo.put("name", "");
                                    }
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());

                                }

                                // Overwrites any stored hobby with the one from preferences, or
                                // with an empty string when preferences hold none.
                                if (hobby != null) {
                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    userInfo.put("hobby", hobby);
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());
                                } else {

                                    Map<String, Object> userInfo = new HashMap<String, Object>();
                                    userInfo.put("hobby", "");
                                    firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());
                                }
                                // Marks the user online and sets last_online to the literal 1
                                // rather than a timestamp.
                                Map<String, Object> userInfo = new HashMap<String, Object>();
                                userInfo.put("status", "online");
                                userInfo.put("last_online", 1);
                                firestore.collection("users").document(userUid).set(userInfo, SetOptions.merge());

                            }
                        }



                    }
                });
            }
        }).start();

    }

    /**
     * While selectionMode is set, back closes the full image on the current tab instead of
     * leaving. instantiateItem returns the fragment the adapter already holds for that position,
     * which is cast to the tab's type. On tab 2 neither branch matches, so the flag stays true and
     * the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {

            if (viewPager.getCurrentItem() == 0) {
                ((frag_chatscreen_buddy) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).hideFullImage();
                selectionMode = false;

            }
            if (viewPager.getCurrentItem() == 1) {
                ((frag_chatscreen_group) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).hideFullImage();
                selectionMode = false;

            }

        } else {
            super.onBackPressed();
        }

    }


    /**
     * Each check is a separate if, so one view triggers at most one navigation; home and videos
     * can be reached by their button or their label.
     */
    @Override
    public void onClick(View v) {
        if (v == homeButton || v==  homeText) {

            Intent intent = new Intent(Chatscreen.this, Tab_xpressions_main.class);
            startActivity(intent);
        }

        // A buddy id from the Firestore fetch or from saved preferences leads to Xpression_add;
        // with neither, the user is sent to Get_buddyid first.
        if (v == expressButton) {
            if(buddyId!=null) {
                Intent inte = new Intent(Chatscreen.this, Xpression_add.class);
                startActivity(inte);
            }else if(savedBuddyId !=null){
                Intent inte = new Intent(Chatscreen.this, Xpression_add.class);
                startActivity(inte);
            }else{
                Intent inte = new Intent(Chatscreen.this, Get_buddyid.class);
                startActivity(inte);
            }

        }

        if (v == trendsButton || v == videosText) {
            Intent intentt = new Intent(Chatscreen.this, frag_tab_xpression_main_videos.class);
            startActivity(intentt);
        }

        // userUid is set only after the signed-in check passes, so this stays inert otherwise;
        // buddyId can still be null if the Firestore fetch has not finished.
        if ( (v == profileButton || v== profileText) && !TextUtils.isEmpty(userUid)) {
            Intent intente = new Intent(Chatscreen.this, Xpress_buddy_info.class);
            intente.putExtra("buddy_uid", userUid);
            intente.putExtra("buddyid", buddyId);
            startActivity(intente);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preferences file "basicinfo" supplies the language here, and later the saved buddy id
        // and hobby.
        prefs = this.getSharedPreferences(
                "basicinfo", Context.MODE_PRIVATE);

        // The locale is applied before setContentView so the layout inflates with that language's
        // resources; with no saved language the device locale stays.
        String lang = prefs.getString("language", null);
        if (lang != null) {
            Locale locale = new Locale(lang);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }

        setContentView(R.layout.activity_chatscreen);



        toolbar = (Toolbar) findViewById(R.id.toolbar_full_image);
        setSupportActionBar(toolbar);

        nameText = toolbar.findViewById(R.id.txtname);
        bidText = toolbar.findViewById(R.id.txtbid);

        chatButton = findViewById(R.id.btn_chatting);
        chatButton.setOnClickListener(this);
        homeButton = findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);
        expressButton = findViewById(R.id.btn_express);
        expressButton.setOnClickListener(this);
        trendsButton = findViewById(R.id.btn_trends);
        trendsButton.setOnClickListener(this);
        profileButton = findViewById(R.id.btn_profile);
        profileButton.setOnClickListener(this);
        homeText = findViewById(R.id.txt_home);
        homeText.setOnClickListener(this);
        videosText = findViewById(R.id.txt_videos);
        videosText.setOnClickListener(this);
        chatText= findViewById(R.id.txt_chat);
        chatText.setOnClickListener(this);
        profileText = findViewById(R.id.txt_profile);
        profileText.setOnClickListener(this);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(tabPagerAdapter);



        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Opens on the friends tab.
        tabLayout.getTabAt(0).select();





            prefs = this.getSharedPreferences(
                    "basicinfo", Context.MODE_PRIVATE);


            // Fallback buddy id used by the express button when the Firestore fetch has not set
            // buddyId.
            savedBuddyId = prefs.getString("buddyid", null);



            auth = FirebaseAuth.getInstance();
            firestore = FirebaseFirestore.getInstance();


        // A signed-out user is sent to language selection with the task cleared and this screen
        // finished; onCreate still runs on to the hobby read because there is no return here.
        if (auth.getCurrentUser() == null) {

            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(Chatscreen.this, Language_select.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {

            userUid = auth.getCurrentUser().getUid();

            SharedPreferences preferences = getSharedPreferences("check_data_again", Context.MODE_PRIVATE);
            // The flag is set to 1 right after the background work starts, not after the writes
            // succeed, so a failed fetch or a missing document is not retried on later launches.
            if(preferences.getInt("checked1", 0)==0) {
                ensureUserProfile();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("checked1", 1);
                editor.apply();
            }

                // Fetched on every create to fill the toolbar; on failure the texts are left as
                // inflated. A missing document yields null fields, so both texts are blanked.
                // Example: buddyid "sam" shows as "@sam" and also sets buddyId for the express and
                // profile buttons.
                firestore.collection("users").document(userUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {

                            if (task.getResult().get("buddyid") != null) {
                                buddyId = (String) task.getResult().get("buddyid");
                                bidText.setText("@"+buddyId);
                            } else {
                                bidText.setText("");
                            }
                            if (task.getResult().get("name") != null) {
                                String userName = (String) task.getResult().get("name");
                                nameText.setText(userName);
                            } else {
                                nameText.setText("");
                            }

                        }
                    }
                });
        }





        // Read last, but still before the profile listener runs, so ensureUserProfile sees this
        // value.
        hobby = this.getSharedPreferences(
                "basicinfo", Context.MODE_PRIVATE).getString("hobby", null);

    }
}
