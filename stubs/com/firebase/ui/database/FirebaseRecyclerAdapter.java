// Stand-in for FirebaseUI's com.firebase.ui.database.FirebaseRecyclerAdapter, 1.x/2.x form (FirebaseUI is
// not served here): listens on a Realtime Database query and binds each child as a model to a row.
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private List<DataSnapshot> snapshots = new ArrayList<>();
    private final Query ref;
    private final ValueEventListener listener;

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        this.ref = ref;
        listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<DataSnapshot> children = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) children.add(child);
                // Reported per child, as the real adapter's child events do: removed, added, moved, changed.
                for (int i = snapshots.size() - 1; i >= 0; i--) {
                    if (indexOf(children, snapshots.get(i).getKey()) < 0) {
                        snapshots.remove(i);
                        notifyItemRemoved(i);
                    }
                }
                for (int i = 0; i < children.size(); i++) {
                    DataSnapshot child = children.get(i);
                    int old = indexOf(snapshots, child.getKey());
                    if (old < 0) {
                        snapshots.add(i, child);
                        notifyItemInserted(i);
                        continue;
                    }
                    if (old != i) {
                        snapshots.add(i, snapshots.remove(old));
                        notifyItemMoved(old, i);
                    }
                    boolean changed = !Objects.equals(snapshots.get(i).getValue(), child.getValue());
                    snapshots.set(i, child);
                    if (changed) notifyItemChanged(i);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Throws on cancel, unlike FirebaseUI 1.x, whose overridable onCancelled only logs
                // the error.
                throw error.toException();
            }
        });
    }

    public void cleanup() {
        ref.removeEventListener(listener);
    }

    private static int indexOf(List<DataSnapshot> list, String key) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getKey().equals(key)) return i;
        return -1;
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);
}
