// Stand-in for com.firebase.ui.firestore.FirestoreRecyclerAdapter (FirebaseUI is not served here):
// a RecyclerView adapter over a Firestore query, binding each document as a model made by toObject.
package com.firebase.ui.firestore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestoreException;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final ObservableSnapshotArray<T> snapshots;

    public FirestoreRecyclerAdapter(@NonNull FirestoreRecyclerOptions<T> options) {
        snapshots = new ObservableSnapshotArray<>(options.query, options.modelClass);
    }

    /**
     * No lifecycle owner is taken, so listening starts and stops only by these explicit calls,
     * unlike FirebaseUI, whose options accept setLifecycleOwner.
     */
    public void startListening() {
        if (snapshots.isListening()) return;
        snapshots.start(new ObservableSnapshotArray.Listener() {
            @Override
            public void onInserted(int index) {
                notifyItemInserted(index);
            }

            @Override
            public void onChanged(int index) {
                notifyItemChanged(index);
            }

            @Override
            public void onMoved(int from, int to) {
                notifyItemMoved(from, to);
            }

            @Override
            public void onRemoved(int index) {
                notifyItemRemoved(index);
            }

            @Override
            public void onDataChanged() {
                FirestoreRecyclerAdapter.this.onDataChanged();
            }

            @Override
            public void onError(FirebaseFirestoreException e) {
                // The default onError here does nothing, while FirebaseUI's logs a warning, so a
                // failure is silent unless this is overridden.
                FirestoreRecyclerAdapter.this.onError(e);
            }
        });
    }

    public void stopListening() {
        snapshots.stop();
        notifyDataSetChanged();
    }

    @NonNull
    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    @NonNull
    public T getItem(int position) {
        return snapshots.get(position);
    }

    @Override
    public int getItemCount() {
        return snapshots.isListening() ? snapshots.size() : 0;
    }

    /** Called after each snapshot has been applied to the list. */
    public void onDataChanged() {
    }

    /** Called when the query fails. */
    public void onError(@NonNull FirebaseFirestoreException e) {
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);
}
