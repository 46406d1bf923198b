// Stand-in for io.realm.RealmBaseAdapter of Realm's Android adapters library: it is built on
// Realm Java, whose native code doesn't load on a desktop JVM.
package io.realm;

import android.widget.BaseAdapter;

/**
 * A list adapter over an ordered collection of stored objects. When the collection is live
 * results, the adapter calls notifyDataSetChanged() on the main thread after each commit that
 * changed them. Subclasses supply getView.
 */
public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {

    protected OrderedRealmCollection<T> adapterData;
    private final RealmChangeListener<RealmResults<T>> listener = results -> notifyDataSetChanged();

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    /** The object at the position, or null when there is none. */
    @Override
    public T getItem(int position) {
        return adapterData == null || position < 0 || position >= adapterData.size() ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
