/*
 * Row view for one hashtag. setCat shows the category with a leading hash, so "travel" appears as
 * "#travel", and keeps the raw value in catt.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

@Keep
public class holder_get_hashtags extends RecyclerView.ViewHolder {
    String idd, catt;
    View mview;
    TextView txt_tag;

    public holder_get_hashtags(View itemView) {
        super(itemView);
        mview = itemView;
        txt_tag = (TextView) mview.findViewById(R.id.txt_tag);
    }
    public void setCat(String cat) {
        txt_tag.setText("#" + cat);
        this.catt = cat;
    }

}
