/*
 * Handles a tap on an image message. In action mode the tap ends the selection: the toolbar is
 * reset, the row background goes back to white and selectedPosition becomes 0. Otherwise the
 * listener looks for the image in Bandhoo/images, first as a downloaded copy and then in the sent
 * folder. It shows the first file found full screen in zoomImage and hides the message bar, which
 * PhotoTapListener later restores.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

class ImageClickListener implements View.OnClickListener {
    final Chatting_group.GroupChatAdapter parent;
    final LinearLayout layout;
    final chatting_group_java message;

    @Override
    public void onClick(View v) {
        if(Chatting_group.isActionMode){
            parent.activity.resetToolbar();
            layout.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"));
            parent.activity.selectedPosition = 0;
        }
        else {
            File rootpath2 = new File(parent.activity.getFilesDir(), "Bandhoo/images");
            boolean exists =rootpath2.exists();
            if (!exists)
            {
                rootpath2.mkdirs();
            }
            File rootpath3 = new File(rootpath2, "sent");
            // Both paths use DownloadTask's pattern. For a filename of abc they are
            // images/chatabc.jpg and images/sent/chatabc.jpg.
            File file = new File(rootpath2, "chat"+message.getFilename()+ ".jpg");
            File file1 = new File(rootpath3, "chat"+message.getFilename()+ ".jpg");
            // If neither file exists, the tap does nothing.
            if(file.exists()) {
                // Glide is not started, and the views are not changed, for an activity that is
                // finishing.
                if(!parent.activity.isFinishing()) {
                    parent.activity.zoomImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(parent.activity).load(file)
                            .into(parent.activity.zoomImage);
                    parent.activity.ll_message_buddy.setVisibility(View.INVISIBLE);
                }
            }
            else if(file1.exists())
            {
                if(!parent.activity.isFinishing()) {
                    parent.activity.zoomImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(parent.activity).load(file1)
                            .into(parent.activity.zoomImage);
                    parent.activity.ll_message_buddy.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    ImageClickListener(Chatting_group.GroupChatAdapter parent, LinearLayout layout, chatting_group_java message) {
        this.parent = parent;
        this.layout = layout;
        this.message = message;
    }
}
