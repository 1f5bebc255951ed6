/*
 * A dialog pinned near the bottom of the screen shows a horizontal strip of sticker pairs. When
 * one is tapped, the dialog builds an android.resource URI for that image, passes it to the host
 * activity's uploadImage, and closes. onCreateView sets up the window, builds a fixed list of 42
 * Stickers_model pairs and hands it to the inner StickerAdapter. Each view holder keeps the
 * resource ids it last bound, so its click handler can turn the tapped image back into a URI.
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

public class StickersFragment2 extends DialogFragment {


    RecyclerView recyclerView;
    List<Stickers_model> stickers;
    StickerAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.stickers_fragment, container);

        //dialog settings
        Window window = getDialog().getWindow();
        // requestFeature only takes effect before the window's content is installed, so it has to
        // run here, ahead of the dialog receiving this view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // BOTTOM anchors the dialog to the lower edge of the screen, and the CENTER bits keep it
        // centred horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);

        // The window's layout params are edited here and then written back with setAttributes
        // below.
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Full screen width, and only as tall as the sticker row needs.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        // With BOTTOM gravity, y is measured upward from the bottom edge, so the dialog sits 150
        // pixels above it; x = 0 keeps it centred.
        layoutParams.y = 150;

        // Pushing the edited params back makes the window re-apply its size and position.
        window.setAttributes(layoutParams);

        recyclerView = v.findViewById(R.id.recycle_stic_frag);

        // This tells RecyclerView that adapter changes never resize the view itself, so it can
        // skip relayout of its parent.
        recyclerView.setHasFixedSize(true);
        // A horizontal, non-reversed layout makes position 0 the leftmost sticker.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Each Stickers_model holds two mipmap ids. In onBindViewHolder the first goes to
        // sticker_emoji and the second to sticker_other. Some ids appear in more than one pair,
        // for example ekhush here and in reaction17, so those images show twice.
        Stickers_model reaction1 = new Stickers_model(R.mipmap.chumma, R.mipmap.echasma);
        Stickers_model reaction2 = new Stickers_model(R.mipmap.echup, R.mipmap.edukhi);
        Stickers_model reaction3 = new Stickers_model(R.mipmap.eeyes, R.mipmap.egussaa);
        Stickers_model reaction4 = new Stickers_model(R.mipmap.eheart, R.mipmap.ejebh);
        Stickers_model reaction5 = new Stickers_model(R.mipmap.ekhush, R.mipmap.ekiss);
        Stickers_model reaction6 = new Stickers_model(R.mipmap.elaaugh, R.mipmap.elaugh);
        Stickers_model reaction7 = new Stickers_model(R.mipmap.elaugh1, R.mipmap.elaugh2);

        Stickers_model reaction8 = new Stickers_model(R.mipmap.esad, R.mipmap.esleep);
        Stickers_model reaction9 = new Stickers_model(R.mipmap.esmilee, R.mipmap.esmile);
        Stickers_model reaction10= new Stickers_model(R.mipmap.esoch, R.mipmap.esurprise);
        Stickers_model reaction11 = new Stickers_model(R.mipmap.ethinkk, R.mipmap.eteeth);
        Stickers_model reaction12 = new Stickers_model(R.mipmap.etongue, R.mipmap.eulta);
        Stickers_model reaction13 = new Stickers_model(R.mipmap.euper, R.mipmap.eweep);
        Stickers_model reaction14 = new Stickers_model(R.mipmap.eangry,R.mipmap.edone );
        Stickers_model reaction15 = new Stickers_model(R.mipmap.efood,R.mipmap.egm );
        Stickers_model reaction16 = new Stickers_model(R.mipmap.egood,R.mipmap.ehappy );
        Stickers_model reaction17 = new Stickers_model(R.mipmap.ehappyy,R.mipmap.ekhush );
        Stickers_model reaction18 = new Stickers_model(R.mipmap.eokk,R.mipmap.epyar );

        Stickers_model other19 = new Stickers_model(R.mipmap.sdog, R.mipmap.sdelecious);
        Stickers_model other20 = new Stickers_model(R.mipmap.sboy, R.mipmap.sdil);
        Stickers_model other21 = new Stickers_model(R.mipmap.sdilll, R.mipmap.sdill);
        Stickers_model other22 = new Stickers_model(R.mipmap.sfingerfry, R.mipmap.sfool);
        Stickers_model other23 = new Stickers_model(R.mipmap.sgirll, R.mipmap.sgirl);
        Stickers_model other24 = new Stickers_model(R.mipmap.sgusssa, R.mipmap.sheart);
        Stickers_model other25 = new Stickers_model(R.mipmap.skisss, R.mipmap.sjokar);
        Stickers_model other26 = new Stickers_model(R.mipmap.snamaste, R.mipmap.somg);
        Stickers_model other27 = new Stickers_model(R.mipmap.spanja, R.mipmap.squeen);
        Stickers_model other28 = new Stickers_model(R.mipmap.sratt, R.mipmap.srat);
        Stickers_model other29 = new Stickers_model(R.mipmap.srose, R.mipmap.sungli);

        Stickers_model other30 = new Stickers_model(R.mipmap.egussaa, R.mipmap.sgussa);
        Stickers_model other31 = new Stickers_model(R.mipmap.skhush, R.mipmap.spyar);
        Stickers_model other32 = new Stickers_model(R.mipmap.srona, R.mipmap.sungli);
        Stickers_model other33 = new Stickers_model(R.mipmap.spanja, R.mipmap.ssleep);

        Stickers_model other34 = new Stickers_model(R.mipmap.sbird, R.mipmap.sthanku);
        Stickers_model other35 = new Stickers_model(R.mipmap.sthanks, R.mipmap.sthankss);

        Stickers_model thinks1 = new Stickers_model(R.mipmap.sfruit, R.mipmap.sfruit1);
        Stickers_model thinks2 = new Stickers_model(R.mipmap.sfruit3, R.mipmap.slichi);
        Stickers_model thinks3 = new Stickers_model(R.mipmap.sheartt, R.mipmap.shi);
        Stickers_model thinks4 = new Stickers_model(R.mipmap.sicecream, R.mipmap.skiss);
        Stickers_model thinks5 = new Stickers_model(R.mipmap.sgm, R.mipmap.sok);

        Stickers_model thinks6 = new Stickers_model(R.mipmap.sparty, R.mipmap.sparty1);
        Stickers_model thinks7 = new Stickers_model(R.mipmap.sparty1, R.mipmap.sparty2);



        // Each add index equals the list's current size, so every call appends, and the final list
        // holds 42 entries at positions 0–41. Display order is this add order, not the variable
        // numbering: other20 sits at 13 and other19 at 28. Any index above the current size would
        // throw IndexOutOfBoundsException.
        stickers = new ArrayList<>();
        stickers.add(0, reaction1);
        stickers.add(1, reaction2);
        stickers.add(2, reaction3);
        stickers.add(3, reaction4);
        stickers.add(4, reaction5);
        stickers.add(5, reaction6);
        stickers.add(6, reaction7);

        stickers.add(7, reaction8);
        stickers.add(8, reaction9);
        stickers.add(9, reaction10);
        stickers.add(10, reaction11);
        stickers.add(11, reaction12);
        stickers.add(12, reaction13);

        stickers.add(13, other20);
        stickers.add(14, other21);
        stickers.add(15, other22);
        stickers.add(16, other23);
        stickers.add(17, other24);
        stickers.add(18, other25);
        stickers.add(19, other26);
        stickers.add(20, other27);
        stickers.add(21, other28);
        stickers.add(22, other29);

        stickers.add(23, reaction14);
        stickers.add(24, reaction15);
        stickers.add(25, reaction16);
        stickers.add(26, reaction17);
        stickers.add(27, reaction18);

        stickers.add(28, other19);
        stickers.add(29, other30);
        stickers.add(30, other31);
        stickers.add(31, other32);
        stickers.add(32, other33);
        stickers.add(33, other34);
        stickers.add(34, other35);

        stickers.add(35, thinks1);
        stickers.add(36, thinks2);
        stickers.add(37, thinks3);
        stickers.add(38, thinks4);
        stickers.add(39, thinks5);
        stickers.add(40, thinks6);
        stickers.add(41, thinks7);

        // The fragment's context is kept by the adapter and used by every holder for Glide loads
        // and resource-name lookups.
        adapter = new StickerAdapter(stickers, getContext());
        recyclerView.setAdapter(adapter);

        return v;


    }

    /**
     * This is a non-static inner class, so its holders can reach StickersFragment2.this to call
     * getActivity() and dismiss().
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        /**
         * This is the same list object the fragment built, not a copy.
         */
        List<Stickers_model> stickers;
        Context context;

        public StickerAdapter(List<Stickers_model> stickers, Context context) {
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickers_fragment_layout, parent, false);
            return new StickerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StickerAdapter.StickerViewHolder holder, int position) {
            // Holders are recycled, so both load calls overwrite the stored ids every time. A
            // click therefore always uses the pair at the holder's current position.
            Stickers_model stickers_model = stickers.get(position);
            holder.loadEmoji(stickers_model.getImage1(), context);
            holder.loadOther(stickers_model.getImage2(), context);

        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        /**
         * The holder is its own click listener for both images, and onClick tells them apart by
         * reference.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View itemView;
            ImageView emojiView;
            ImageView otherView;

            /**
             * Set only by loadEmoji and loadOther; they stay 0 until the first bind.
             */
            int emojiResId, otherResId;

            Uri uri;

            public StickerViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                emojiView = itemView.findViewById(R.id.sticker_emoji);
                otherView = this.itemView.findViewById(R.id.sticker_other);
                // Both images share this one listener.
                emojiView.setOnClickListener(this);
                otherView.setOnClickListener(this);

            }

            public void loadEmoji(int image, Context context) {
                // Glide loads the integer as a resource id, and the request is tied to the
                // lifecycle of the given context.
                Glide.with(context).load(image).into(emojiView);
                // The id is saved so onClick can resolve it to a resource name later.
                emojiResId = image;

            }

            public void loadOther(int image, Context context) {
                Glide.with(context).load(image).into(otherView);
                // This mirrors loadEmoji for the right-hand image.
                otherResId = image;

            }

            @Override
            public void onClick(View v) {
                if (v == emojiView) {
                    uri = Uri.parse("android.resource://" +
                            context.getResources().getResourcePackageName(emojiResId) +
                            '/' +
                            context.getResources().getResourceTypeName(emojiResId) +
                            '/' +
                            context.getResources().getResourceEntryName(emojiResId));
                    ((Chatting_group) StickersFragment2.this.getActivity()).uploadImage(uri);
                    // The dialog closes only after uploadImage has been called with the URI.
                    StickersFragment2.this.dismiss();
                }
                // Both branches need the cast target of getActivity() to be a Chatting_group; anything else
                // throws ClassCastException.
                if (v == otherView) {

                    // Same URI construction as the emoji branch, but using otherResId. The view
                    // can only equal one of the two images, so at most one branch runs per click.
                    uri = Uri.parse("android.resource://" +
                            context.getResources().getResourcePackageName(otherResId) +
                            '/' +
                            context.getResources().getResourceTypeName(otherResId) +
                            '/' +
                            context.getResources().getResourceEntryName(otherResId));
                    ((Chatting_group) StickersFragment2.this.getActivity()).uploadImage(uri);
                    // This closes the dialog after sending the right-hand sticker, matching the
                    // emoji branch.
                    StickersFragment2.this.dismiss();
                }

            }
        }


    }
}
