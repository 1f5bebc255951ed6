/*
 * Shows a bottom-anchored sticker picker and sends the tapped image back to the host activity.
 * onCreateView styles the dialog window, builds a hard-coded list of 42 Stickers_model pairs and
 * attaches a StickerAdapter to a horizontal RecyclerView. The adapter binds each pair into a
 * StickerViewHolder, which loads both images with Glide and remembers their resource ids. On a
 * tap, the holder turns the remembered id into an android.resource Uri, passes it to
 * Chatting_buddy.sendImage and then dismisses the dialog.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom-anchored dialog with a horizontal row of sticker pairs. Tapping either image in a pair
 * passes that image on as a resource Uri and then calls dismiss().
 */
public class StickersFragment extends DialogFragment {

    /**
     * Set in onCreateView and assigned again each time the fragment's view is recreated.
     */
    RecyclerView recyclerView;
    List<Stickers_model> stickers;
    StickerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {

        View view = i.inflate(R.layout.stickers_fragment, c);

        Window window = getDialog().getWindow();

        // Window features have to be requested before the dialog's content is installed, because
        // Window.requestFeature throws once content exists, so this call runs while the view is
        // still being created.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // With BOTTOM gravity, the y value set below is an offset up from the bottom edge, and the
        // horizontal centring makes x=0 leave the window centred.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams layoutParams =window.getAttributes();
        // Full screen width, and only as tall as the sticker row needs.
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x=0;
        // Lifts the window 150 pixels above the bottom of the screen.
        layoutParams.y=150;

        // getAttributes hands back the window's parameters, and the edits made above take effect
        // only once they are written back here.
        window.setAttributes(layoutParams);

        recyclerView = view.findViewById(R.id.recycle_stic_frag);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        // Scrolls left to right, with the first list item at the start rather than reversed.
        LinearLayoutManager horizontal = new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);

        recyclerView.setLayoutManager(horizontal);

        // Each model pairs two mipmap ids, and the first shows in sticker_emoji and the second in
        // sticker_other. An id may appear in more than one pair, e.g. ekhush in s5 and s17, so the
        // same image can show twice in the row.
        Stickers_model s1 = new Stickers_model(R.mipmap.chumma,R.mipmap.echasma);

        Stickers_model s2 = new Stickers_model(R.mipmap.echup,R.mipmap.edukhi);

        Stickers_model s3 = new Stickers_model(R.mipmap.eeyes,R.mipmap.egussaa);

        Stickers_model s4 = new Stickers_model(R.mipmap.eheart,R.mipmap.ejebh);

        Stickers_model s5 = new Stickers_model(R.mipmap.ekhush,R.mipmap.ekiss);

        Stickers_model s6 = new Stickers_model(R.mipmap.elaaugh,R.mipmap.elaugh);

        Stickers_model s7 = new Stickers_model(R.mipmap.elaugh1,R.mipmap.elaugh2);

        Stickers_model s8 = new Stickers_model(R.mipmap.esad,R.mipmap.esleep);

        Stickers_model s9 = new Stickers_model(R.mipmap.esmilee,R.mipmap.esmile);

        Stickers_model s10 = new Stickers_model(R.mipmap.esoch,R.mipmap.esurprise);

        Stickers_model s11 = new Stickers_model(R.mipmap.ethinkk,R.mipmap.eteeth);

        Stickers_model s12 = new Stickers_model(R.mipmap.etongue,R.mipmap.eulta);

        Stickers_model s13 = new Stickers_model(R.mipmap.euper,R.mipmap.eweep);

        Stickers_model s14 = new Stickers_model(R.mipmap.eangry,R.mipmap.edone);

        Stickers_model s15 = new Stickers_model(R.mipmap.efood,R.mipmap.egm);

        Stickers_model s16 = new Stickers_model(R.mipmap.egood,R.mipmap.ehappy);

        Stickers_model s17 = new Stickers_model(R.mipmap.ehappyy,R.mipmap.ekhush);

        Stickers_model s18 = new Stickers_model(R.mipmap.eokk,R.mipmap.epyar);

        Stickers_model s19 = new Stickers_model(R.mipmap.sdog,R.mipmap.sdelecious);

        Stickers_model s20 = new Stickers_model(R.mipmap.sboy,R.mipmap.sdil);

        Stickers_model s21 = new Stickers_model(R.mipmap.sdilll,R.mipmap.sdill);

        Stickers_model s22 = new Stickers_model(R.mipmap.sfingerfry,R.mipmap.sfool);

        Stickers_model s23 = new Stickers_model(R.mipmap.sgirll,R.mipmap.sgirl);

        Stickers_model s24 = new Stickers_model(R.mipmap.sgusssa,R.mipmap.sheart);

        Stickers_model s25 = new Stickers_model(R.mipmap.skisss,R.mipmap.sjokar);

        Stickers_model s26 = new Stickers_model(R.mipmap.snamaste,R.mipmap.somg);

        Stickers_model s27 = new Stickers_model(R.mipmap.spanja,R.mipmap.squeen);

        Stickers_model s28 = new Stickers_model(R.mipmap.sratt,R.mipmap.srat);

        Stickers_model s29 = new Stickers_model(R.mipmap.srose,R.mipmap.sungli);

        Stickers_model s30 = new Stickers_model(R.mipmap.egussaa,R.mipmap.sgussa);

        Stickers_model s31 = new Stickers_model(R.mipmap.skhush,R.mipmap.spyar);

        Stickers_model s32 = new Stickers_model(R.mipmap.srona,R.mipmap.sungli);

        Stickers_model s33 = new Stickers_model(R.mipmap.spanja,R.mipmap.ssleep);

        Stickers_model s34 = new Stickers_model(R.mipmap.sbird,R.mipmap.sthanku);

        Stickers_model s35 = new Stickers_model(R.mipmap.sthanks,R.mipmap.sthankss);

        Stickers_model s36 = new Stickers_model(R.mipmap.sfruit,R.mipmap.sfruit1);

        Stickers_model s37 = new Stickers_model(R.mipmap.sfruit3,R.mipmap.slichi);

        Stickers_model s38 = new Stickers_model(R.mipmap.sheartt,R.mipmap.shi);

        Stickers_model s39 = new Stickers_model(R.mipmap.sicecream,R.mipmap.skiss);

        Stickers_model s40 = new Stickers_model(R.mipmap.sgm,R.mipmap.sok);

        Stickers_model s41 = new Stickers_model(R.mipmap.sparty,R.mipmap.sparty1);

        Stickers_model s42 = new Stickers_model(R.mipmap.sparty1,R.mipmap.sparty2);

        stickers = new ArrayList<>();

        // Indexes run 0 to 41 in call order, so each call appends. The list position, not the
        // variable's number, sets the display order: s20 to s29 sit at positions 13 to 22, ahead
        // of s14 to s19 at 23 to 28. A new call whose index is beyond the current size would throw
        // IndexOutOfBoundsException.
        stickers.add(0,s1);
        stickers.add(1,s2);
        stickers.add(2,s3);
        stickers.add(3,s4);
        stickers.add(4,s5);
        stickers.add(5,s6);
        stickers.add(6,s7);
        stickers.add(7,s8);
        stickers.add(8,s9);
        stickers.add(9,s10);
        stickers.add(10,s11);
        stickers.add(11,s12);
        stickers.add(12,s13);
        stickers.add(13,s20);
        stickers.add(14,s21);
        stickers.add(15,s22);
        stickers.add(16,s23);
        stickers.add(17,s24);
        stickers.add(18,s25);
        stickers.add(19,s26);
        stickers.add(20,s27);
        stickers.add(21,s28);
        stickers.add(22,s29);
        stickers.add(23,s14);
        stickers.add(24,s15);
        stickers.add(25,s16);
        stickers.add(26,s17);
        stickers.add(27,s18);
        stickers.add(28,s19);
        stickers.add(29,s30);
        stickers.add(30,s31);
        stickers.add(31,s32);
        stickers.add(32,s33);
        stickers.add(33,s34);
        stickers.add(34,s35);
        stickers.add(35,s36);
        stickers.add(36,s37);
        stickers.add(37,s38);
        stickers.add(38,s39);
        stickers.add(39,s40);
        stickers.add(40,s41);
        stickers.add(41,s42);

        // The adapter keeps the context returned by getContext(). It uses it for every Glide load and for
        // the resource-name lookups on click.
        adapter = new StickerAdapter(stickers,getContext());

        recyclerView.setAdapter(adapter);

        return view;
    }


    /**
     * An inner, non-static class, so that its view holders can reach the enclosing fragment for
     * getActivity() and dismiss().
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>{

        Context context;
        List<Stickers_model> items;

        public StickerAdapter(List<Stickers_model> items, Context context) {
            // Keeps the fragment's own list object, not a copy.
            this.items = items ;
            this.context = context;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stickers_fragment_layout,parent,false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {

            Stickers_model stickers_model = items.get(position);

            // Rebinding overwrites both stored ids, so a recycled holder reports the pair it
            // currently shows, not one it showed earlier.
            holder.loadEmoji(stickers_model.getImage1(),context);
            holder.loadOther(stickers_model.getImage2(),context);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View rootView;
            ImageView emojiView;
            ImageView otherView;
            /**
             * Drawable ids from the last bind, kept because the image views themselves do not hold
             * the id that onClick needs.
             */
            int emojiId;
            int otherId;
            /**
             * Holds the Uri built on the most recent tap.
             */
            Uri resourceUri;

            public StickerViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;

                emojiView = rootView.findViewById(R.id.sticker_emoji);
                otherView = rootView.findViewById(R.id.sticker_other);

                // One listener serves both images, and onClick compares the view identity to find
                // which one was tapped.
                emojiView.setOnClickListener(this);
                otherView.setOnClickListener(this);
            }

            public void loadEmoji(int ImageUrl,Context context){

                // ImageUrl is an int resource id, which Glide loads as a drawable resource.
                Glide.with(context)
                        .load(ImageUrl)
                        .into(emojiView);

                emojiId = ImageUrl;
            }

            public void loadOther(int ImageUrl, Context context){

                Glide.with(context)
                        .load(ImageUrl)
                        .into(otherView);

                otherId = ImageUrl;
            }

            /**
             * Both image views share this listener and are told apart by identity. Whatever getActivity()
             * returns must be a Chatting_buddy, or the cast throws ClassCastException. dismiss() runs
             * only after sendImage returns.
             */
            @Override
            public void onClick(View v) {

                if (v==emojiView) {

                    resourceUri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(emojiId) +
                            '/' + context.getResources().getResourceTypeName(emojiId)
                            + '/' + context.getResources().getResourceEntryName(emojiId));

                    ((Chatting_buddy)StickersFragment.this.getActivity()).sendImage(resourceUri);

                    StickersFragment.this.dismiss();
                }

                // This is a separate if rather than else-if, but only one branch can match, since
                // v is a single view.
                if (v==otherView) {

                    resourceUri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(otherId) +
                            '/' + context.getResources().getResourceTypeName(otherId)
                            + '/' + context.getResources().getResourceEntryName(otherId));

                    ((Chatting_buddy)StickersFragment.this.getActivity()).sendImage(resourceUri);

                    StickersFragment.this.dismiss();
                }

            }
        }
    }

}
