/*
 * Binds a live Realm collection of Adapter records to grid cells, each showing an icon and the
 * upper-cased local name. Cells are square, half the screen width across, and a reused cell gets
 * its ViewHolder back from the view tag. A short tap on the icon or name opens
 * AdapterDetailsFragment for that record, but only with internet access; a long press opens
 * SettingsFragment for its adapter id. Both switches replace mainContainer's content, push onto
 * the back stack and register the fragment with MainActivity.setCurrentFragment. getView passes
 * the activity to getScreenWidth, so setActivity is expected before the first cell is built.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.fragments.AdapterDetailsFragment;
import hu.garvibex.adapter3g.android.fragments.SettingsFragment;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.adapter3g.android.utils.Network;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

/**
 * Class to handle GridList data and views
 */

public class AdapterListAdapter extends RealmBaseAdapter<Adapter> implements ListAdapter {

    private Context context;
    /**
     * Host activity, set through setActivity, supplies the screen width and the fragment manager.
     * While it is null, both fragment switches do nothing.
     */
    private FragmentActivity activity;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public AdapterListAdapter(Context context, OrderedRealmCollection<Adapter> data) {
        super(data);
        this.context = context;
    }


        /**
     * Override getView, to give the data to the items, that shows on the GridView
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapterlist_item, parent, false);
            // Half the screen width lets two cells span the screen; for example, 1080 px gives 540
            // px squares. The size is set only when a view is inflated, and reused views keep it.
            int layoutIconDiam = GeneralMethods.getInstance().getScreenWidth(activity) / 2;
            holder = new ViewHolder();
            holder.adapterElement = convertView.findViewById(R.id.adapter_element);
            holder.adapterElement.getLayoutParams().width = layoutIconDiam;
            holder.adapterElement.getLayoutParams().height = layoutIconDiam;
            holder.adapterIcon = convertView.findViewById(R.id.adapter_icon);
            holder.name = convertView.findViewById(R.id.input_state_text);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, reused or new, so each cell ends up looking the same whichever path
        // built it.
        holder.adapterIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_rectangle_greenarea));
        holder.adapterIcon.setEnabled(true);
        holder.name.setEnabled(true);
        holder.name.setTextColor(context.getResources().getColor(R.color.colorBlack));
        holder.name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView tv = (TextView) v;
                GeneralMethods.getInstance().showToast(tv, context);
                return false;
            }
        });

        final Adapter entry = getItem(position);
        if (entry.getIconName() != null) {
            // getIdentifier turns the stored icon name into a drawable id in this package; a name
            // with no matching drawable gives 0.
            int imageRes = context.getResources().getIdentifier(entry.getIconName(), "drawable", context.getPackageName());
            holder.adapterIcon.setImageResource(imageRes);
        }

        if (entry.getLocalName() != null) {
            holder.name.setText(entry.getLocalName().toUpperCase());
        }

        // A long press on the icon opens settings for the adapter id captured in this bind.
        holder.adapterIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openSettingsFragment(entry.getAdapterId());
                return false;
            }
        });
        holder.name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openSettingsFragment(entry.getAdapterId());
                return false;
            }
        });
        // Taps capture only the position and re-read the item when tapped, while long presses use
        // the entry captured here.
        holder.adapterIcon.setOnClickListener(v -> openAdapterDetailsFragment(position));
        holder.name.setOnClickListener(v -> openAdapterDetailsFragment(position));
        return convertView;
    }

    //Open settingsFragment on longpressing on the icon
    private void openSettingsFragment(String adapterID) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SettingsFragment settingsFragment = SettingsFragment.newInstance(adapterID);
            MainActivity.setCurrentFragment(settingsFragment);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The settings fragment goes in under the ADAPTER_DETAILS tag; the details switch
            // below adds its fragment without a tag.
            fragmentTransaction.replace(R.id.mainContainer, settingsFragment, FragmentTags.ADAPTER_DETAILS);
            // Being on the back stack lets Back return to the grid.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    //Open adapterDetailFragment on short pressing on the icon
    private void openAdapterDetailsFragment(int pos) {
        // Connectivity is checked before the record is looked up; offline, a tap shows only a long
        // toast.
        if (Network.getInstance().isInternetAvailable()) {
            final Adapter entry = getItem(pos);
            if (entry != null && activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    AdapterDetailsFragment adapterDetailsFragment = AdapterDetailsFragment.newInstance(entry.getAdapterId());
                    MainActivity.setCurrentFragment(adapterDetailsFragment);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.mainContainer, adapterDetailsFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.NoLoadDetailsInfoMessage), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Class VieHolder to keep and store the layout's data
     */
    public class ViewHolder {
        ImageView adapterIcon;
        TextView name;
        LinearLayout adapterElement;
    }

    public void showToast(TextView t, View view) {

    }
}
