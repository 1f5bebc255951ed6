/*
 * Fragment that lists the signed-in user's messages from the nirvana subcollection under that
 * user's document in nirvana_msg, each with its formatted time. Tapping a message opens a popup
 * menu, and choosing an item leads to a confirmation dialog that deletes that message document by
 * key. The floating button opens Nirvana_buddy_list, and the options menu's setting item opens
 * Nirvana_settings. The Firestore adapter exists only when a user is signed in while the view is
 * built; onStart and onStop start and stop its listening. The adapter updates the list from
 * Firestore itself, so a delete needs no manual refresh.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Nirvana extends Fragment implements View.OnClickListener {

    private FloatingActionButton sendMsgButton;
    private LinearLayoutManager layoutManager;
    FirestoreRecyclerAdapter<nirvana_java, MessageViewHolder> adapter;
    RecyclerView recyclerView;
    FirebaseAuth auth;
    FirebaseFirestore firestore;
    String userUid;
    SharedPreferences preferences;



    /**
     * Holds one message row; the containing fragment fills it on each bind, and the fragment
     * replaces the click listener set here with one that opens the delete popup.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        View rootView;
        TextView messageText,timeText;
        String key;

        public MessageViewHolder(View Nir_Root_View) {
            super(Nir_Root_View);
           rootView = Nir_Root_View;

            //initializing layout views
            messageText = (TextView) rootView.findViewById(R.id.txt_msg);
            timeText = (TextView) rootView.findViewById(R.id.txt_datetime);

            messageText.setOnLongClickListener(this);
            messageText.setOnClickListener(this);
        }

        public void setMessage(String message) {
            // A null or empty message clears the text, so a recycled row never shows the previous
            // item's message.
            if ((message != null) && (!message.isEmpty())) {
                messageText.setText(message);
            }else{
                messageText.setText("");
            }
        }

        public void setTime(Context context,Long mtime) {
            // A null time leaves the TextView with whatever it last showed.
            if (mtime != null) {
                //String format to convert Default long time to dd/MM/yyyy HH:mm format
                String dateFormat = "dd/MM/yyyy HH:mm";
                //SimpleDateFormat objject
                SimpleDateFormat dateTime = new SimpleDateFormat(dateFormat, Locale.US);
                //Converting long time to dd/MM/yyyy HH:mm format
                String readableTime = dateTime.format(new Date(mtime));
                // The millisecond value is formatted in the device's default time zone; for
                // example, 0 gives 01/01/1970 00:00 when that zone is UTC.
                timeText.setText(readableTime);
            }
        }

        @Override
        public boolean onLongClick(View view) {

            // Returning true marks the long press as handled, so releasing the finger does not
            // also fire a click.
            return true;
        }

        public void setKey(String key1){
          key=key1;
        }
        @Override
        public void onClick(View view) {

        }

    }

    /**
     * The delete is issued without waiting for its result; the adapter's listener removes the row
     * once Firestore reports the change.
     */
    final void showDeleteDialog(final String messageKey) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.ftbcs2));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //This line deletes the message from firestore
                firestore.collection("nirvana_msg").document(userUid).collection("nirvana").document(messageKey).delete();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog mdialog = builder.create();
        mdialog.show();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null when no user was signed in as the view was built, so both lifecycle
        // hooks guard against that.
        if (adapter != null) {
            adapter.startListening();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        //Firestore adapter stop method
        if (adapter != null) {
            adapter.stopListening();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.nirvana_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onClick(View view) {
        if(view ==sendMsgButton){
            startActivity(new Intent(getActivity(),Nirvana_buddy_list.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View Nir_Root_View =inflater.inflate(R.layout.activity_nirvana, container, false);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);

        preferences = getActivity().getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        String language = preferences.getString("language", null);

        // Changing the configuration updates the host activity's shared resources, so the new
        // locale affects later lookups across that activity, not only this fragment.
        if (language != null) {
            //language change
            Locale myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
        //linking layout views with java objects....
        recyclerView = (RecyclerView)Nir_Root_View.findViewById(R.id.recycle_nirvana);
//setting feature that when new items are added, the layout will not be messed!!
       recyclerView.setHasFixedSize(true);
//Setting up linear layout manager for recyclerview
       layoutManager = new LinearLayoutManager(getActivity());
       layoutManager.setOrientation(RecyclerView.VERTICAL);
       // Stacking from the end fills the list from the bottom, so the last items of the query are
       // the ones visible first.
       layoutManager.setStackFromEnd(true);
       recyclerView.setLayoutManager(layoutManager);

       sendMsgButton = (FloatingActionButton)Nir_Root_View.findViewById(R.id.btn_nirvana_send_msg);

       //OnClickListeners setter method
       sendMsgButton.setOnClickListener(this);

        //creating firebase authentication object
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

       //checking if user logged in or not!
       if(auth.getCurrentUser() != null) {
           // userUid is kept in a field because showDeleteDialog builds its document path from it
           // later.
           userUid = auth.getCurrentUser().getUid();
       //Firebase Query for the firestore-recycler adapter
       Query pkQuery = firestore.collection("nirvana_msg").document(userUid).collection("nirvana");

       //This method helps in passing query to be displayed in recycler view
       FirestoreRecyclerOptions<nirvana_java> recycle_Options = new FirestoreRecyclerOptions.Builder<nirvana_java>().setQuery(pkQuery,nirvana_java.class).build();

       //This class below orginizes the data provided by firestore-recycler-adapter
       adapter = new FirestoreRecyclerAdapter<nirvana_java, MessageViewHolder>(recycle_Options) {
           @Override
           protected void onBindViewHolder(MessageViewHolder holder, final int position, final nirvana_java nir_java) {
               holder.setMessage(nir_java.getNir_msg());
               holder.setTime(Nirvana.this.getActivity(),nir_java.getTime());
               // The key is copied into the holder, but the popup below reads the key from the
               // captured item rather than from the holder.
               holder.setKey(nir_java.getKey());

               TextView messageText =(TextView) holder.rootView.findViewById(R.id.txt_msg);

               // A new listener is set on every bind so the popup always refers to the item
               // currently bound to this recycled row; it replaces the holder's own click
               // listener.
               messageText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {

                           PopupMenu popupMenu = new PopupMenu(Nirvana.this.getActivity(), messageText);
                           popupMenu.getMenuInflater().inflate(R.menu.context_menu_nirvana, popupMenu.getMenu());
                           popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                               @Override
                               public boolean onMenuItemClick(MenuItem menuItem) {
                                   // Every menu item leads to the same delete confirmation; the
                                   // chosen item is not checked.
                                   showDeleteDialog(nir_java.getKey());
                                   return true;
                               }
                           });
                           popupMenu.show();
                   }
               });
           }
           @Override
           public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
              View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nirvana_layout,parent, false);
               return new MessageViewHolder(view);
           }
       };
       recyclerView.setAdapter(adapter);
       // The adapter fills the list only after startListening runs in onStart, so this call has no
       // data yet to show.
       adapter.notifyDataSetChanged();
       }
        return Nir_Root_View;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.setting){
            startActivity(new Intent(getActivity(),Nirvana_settings.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
