/*
 * Shows notification items as swipeable list rows. Each row has a delete action, and items that
 * carry a camera URL also get a camera icon. Rows are backed by mDatas, which starts empty and is
 * filled through updateData or addNewList. Every bind resets the reused row, sets highlight, icon
 * and text, and installs touch and click handlers. A touch-down on any row hands it to the
 * ItemTouchHelperExtension for dragging, so setItemTouchHelperExtension must run before the user
 * touches a row. The first row can play a one-time slide hint, and a shared preference flag
 * controls whether it plays.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.loopeer.itemtouchhelperextension.Extension;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.helpers.ActivityHelper;
import hu.garvibex.adapter3g.android.helpers.NetworkHelper;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter class for Notification list items
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the adapter position of the row whose delete action was clicked. The adapter does
     * not remove anything itself on this path, so the implementer must update the data and notify.
     */
    public interface DeleteItemListener {
        void deleteItem(int position);
    }

    /**
     * Backs getItemCount and onBindViewHolder. After addNewList it is the caller's own list
     * object, so later updateData and removeAll clear and refill that object.
     */
    public List<NotificationItemModel> mDatas;
    private RecyclerView recyclerView;
    public static String deletedNotificationItemId = "";
    private DeleteItemListener listener;
    private boolean shouldShowTitle;
    /**
     * Kept from the constructor and read only by removeAt. It is not the list the rows are drawn
     * from.
     */
    private ArrayList<NotificationItemModel> notificationItemModels = new ArrayList<>();
    private boolean isDeletedState = false;
    private boolean currentlyInNotificationActivity = false;
    private Context mContext;
    private Activity activity;
    private Date lastCheckedDate;
    private Date currentDate;
    private ItemTouchHelperExtension mItemTouchHelperExtension;
    public static final int ITEM_TYPE_ACTION_WIDTH_NO_SPRING = 1002;
    /**
     * getItemViewType returns this for every position, so onCreateViewHolder always builds
     * ItemSwipeWithActionWidthViewHolder.
     */
    private static final int ITEM_TYPE_ACTION_WIDTH = 1001;

    public static final int ITEM_TYPE_NO_SWIPE = 1003;
    public static final int ITEM_TYPE_RECYCLER_WIDTH = 1000;

    /**
     * Constructor method
     *
     * @param activity
     * @param context
     * @param notificationItemModels
     * @param recyclerView
     * @param listener
     * @param shouldShowTitle
     */
    public NotificationListAdapter(final Activity activity, final Context context,
                                   ArrayList<NotificationItemModel> notificationItemModels,
                                   final RecyclerView recyclerView, final DeleteItemListener listener, boolean shouldShowTitle, boolean isShowAnimation) {
        this.activity = activity;
        this.mContext = context;
        this.notificationItemModels = notificationItemModels;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.shouldShowTitle = shouldShowTitle;

        // The list passed to the constructor is not shown; rows appear only after data arrives
        // through updateData or addNewList.
        mDatas = new ArrayList<>();
    }

    /**
     * List.remove(int) throws IndexOutOfBoundsException unless pos is within 0 to size-1. A full
     * refresh follows instead of an item-removed animation.
     */
    public void removeFromArrayAtPosition(int pos) {
        mDatas.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the existing list but sends no notification. Callers must notify
     * the adapter afterwards, as updateData does.
     */
    private void setDatas(List<NotificationItemModel> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
    }

    /**
     * Refresh notifications
     * @param notificationItemList
     */
    public void addNewList(ArrayList<NotificationItemModel> notificationItemList){
        // Stores the caller's list by reference. Changes the caller makes to it later show up at
        // the next notify.
        mDatas = notificationItemList;
        notifyDataSetChanged();
    }

    /**
     * Update method
     *
     * @param datas
     */
    public void updateData(List<NotificationItemModel> datas) {
        // Copies first, so later changes to the given list do not affect the rows.
        setDatas(datas);
        notifyDataSetChanged();
    }

    /**
     * Remove all items
     */
    public void removeAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Must be set before any row gets ACTION_DOWN, because the row touch listener calls startDrag
     * on this field.
     */
    public void setItemTouchHelperExtension(ItemTouchHelperExtension itemTouchHelperExtension) {
        mItemTouchHelperExtension = itemTouchHelperExtension;
    }


    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; the view type only chooses the holder class.
        View itemView = getLayoutInflater().inflate(R.layout.list_item_main, parent, false);
        if (viewType == ITEM_TYPE_ACTION_WIDTH) {
            return new ItemSwipeWithActionWidthViewHolder(itemView);
        } else {
            return new ItemSwipeWithActionWidthNoSpringViewHolder(itemView);
        }
    }

    /**
     * set animation
     * @param contentView
     */
    private void setAnimationIn(View contentView, String type) {
        // "start" slides the content left by shifting its margins over 1100 ms, and "end" animates
        // them back to zero over 1500 ms. Any other type does nothing. contentView must sit in a
        // FrameLayout, since its layout params are cast to FrameLayout.LayoutParams.
        Animation a;
        switch (type) {
            case "start":
                int slideDistance = 250;
                a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        // At interpolatedTime 0.5 this gives rightMargin 125 and leftMargin -125.
                        // At 1.0 it reaches 250 and -250.
                        params.rightMargin = (int) (slideDistance * interpolatedTime);
                        params.leftMargin = (int) (-slideDistance * interpolatedTime);
                        contentView.setLayoutParams(params);
                    }
                };
                a.setDuration(1100);
                contentView.startAnimation(a);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Holds the row at the full 250 px shift after the slide ends, until the
                        // "end" animation moves it back.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        params.rightMargin = slideDistance;
                        params.leftMargin = -slideDistance;
                        contentView.setLayoutParams(params);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            case "end":
                int h = 0;
                a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        // h is 0, so each frame sets both margins to 0 and the row returns to its
                        // unshifted place.
                        params.rightMargin = (int) (h * interpolatedTime);
                        params.leftMargin = (int) (h * interpolatedTime);
                        contentView.setLayoutParams(params);
                    }
                };
                a.setDuration(1500);
                contentView.startAnimation(a);
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because onCreateViewHolder creates just ItemBaseViewHolder subclasses.
        ItemBaseViewHolder baseHolder = (ItemBaseViewHolder) holder;
        final NotificationItemModel item = mDatas.get(position);

        // Holders are recycled, so listeners from an earlier item are cleared before new ones are
        // attached.
        baseHolder.mViewContent.setOnDragListener(null);
        baseHolder.mViewContent.setOnTouchListener(null);
        baseHolder.mViewContent.setOnClickListener(null);

        Log.e("date: ", " " + item.getDate());

        // The delete click reads getAdapterPosition when clicked, not the bound position, so it
        // stays correct after other rows move. It can be RecyclerView.NO_POSITION (-1) if the
        // holder was already removed.
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ((ItemSwipeWithActionWidthViewHolder) holder).mActionViewDelete.setOnClickListener(view -> delete(holder.getAdapterPosition()));
        }
        // Resets the background and hides the icon so a recycled row shows nothing left over from
        // its previous item.
        baseHolder.container_frame.setBackgroundResource(R.drawable.notification_normal_shape);
        baseHolder.ipCameraIcon.setVisibility(View.GONE);
        currentDate = new Date();
        lastCheckedDate = new Date(SharedPreferencesManager.getLongPreference(mContext, "NOTIFICATION_ITEMS_CHECKED_TIMES", 0L));

        if (shouldShowTitle) {
            baseHolder.notificationTitleContainer.setVisibility(View.GONE);
        } else {
            baseHolder.notificationTitleContainer.setVisibility(View.VISIBLE);
        }
        // An unseen item gets the highlighted background unless currentlyInNotificationActivity is
        // set; seen items always use the normal one.
        if (!item.getIsSeen()) {
            if(currentlyInNotificationActivity) {
                baseHolder.container_frame.setBackgroundResource(R.drawable.notification_normal_shape);
            }else {
                baseHolder.container_frame.setBackgroundResource(R.drawable.notification_highlited_shape);
            }
        } else {
            baseHolder.container_frame.setBackgroundResource(R.drawable.notification_normal_shape);
        }
        if (item.getIpUrl() != null && item.getIpUrl().length() > 0) {
            if (item.getIpUrl().contains("rtsp://")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    baseHolder.ipCameraIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tcc_ip_camera, mContext.getApplicationContext().getTheme()));
                }else{
                    baseHolder.ipCameraIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tcc_ip_camera));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    baseHolder.ipCameraIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tcc_icn_camerapicture, mContext.getApplicationContext().getTheme()));
                }else{
                    baseHolder.ipCameraIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tcc_icn_camerapicture));
                }
            }
            baseHolder.ipCameraIcon.setVisibility(View.VISIBLE);
        }
        baseHolder.deviceId.setText(item.getDeviceName());
        baseHolder.text.setText(item.getMessage());
        baseHolder.date.setText(GeneralMethods.getInstance().formatTimestampToDate(item.getDate(), false));

        // The URL is checked again when clicked. NetworkHelper.isShowIpCameraActivity decides
        // whether the viewer opens; otherwise an invalid-URL toast is shown.
        baseHolder.ipCameraIcon.setOnClickListener(v -> {
            if (item.getIpUrl() != null && item.getIpUrl().length() > 0) {
                String source = item.getIpUrl();
                if (NetworkHelper.isShowIpCameraActivity(mContext, source)) {
                    ActivityHelper.showIpCameraViewActivity(activity, mContext, source);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
            }
        });
        // Each ACTION_DOWN on the row starts a drag through the extension. Returning true consumes
        // every touch event, so the row view's own touch handling never sees them.
        baseHolder.itemView.setOnTouchListener((v, event) -> {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    mItemTouchHelperExtension.startDrag(baseHolder);
                    break;
            }
            return true;
        });

        // The hint plays only when binding position 0 while the preference is still true. The flag
        // is cleared right away, so later binds skip it. The "end" step is posted 1500 ms after
        // start, 400 ms after the 1100 ms slide finishes. onBindViewHolder runs on the main
        // thread, so the Handler posts to the main looper.
        if (isShowAnimation(mContext) && mDatas.size() > 0 && position == 0) {
            setAnimationIn(baseHolder.mViewContent, "start");
            new Handler().postDelayed(() -> setAnimationIn(baseHolder.mViewContent, "end"), 1500);

            SharedPreferencesManager.setBooleanPreference(mContext, "ANIM_NO_TRIED_SWIPE", false);
        }
    }

    private boolean isShowAnimation(Context context) {
        // Defaults to true, so the hint plays before the preference has ever been written.
        return SharedPreferencesManager.getBooleanPreference(context, "ANIM_NO_TRIED_SWIPE", true);
    }


    private void delete(int layoutPosition) {
        // Only forwards the position. The list and notifications are left to the listener.
        listener.deleteItem(layoutPosition);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_ACTION_WIDTH;
    }

    /**
     * Looks up all row views once per holder, so binds reuse the references instead of calling
     * findViewById again.
     */
    public class ItemBaseViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container_frame;
        private TextView deviceId;
        private TextView text;
        private TextView date;
        private LinearLayout messagesContainer;
        private RelativeLayout notificationItemDateAndCamera;
        private ImageView ipCameraIcon;
        private RelativeLayout relativeLayout;
        private FrameLayout frameLayout;
        private LinearLayout notificationTitleContainer;
        public View mViewContent;
        public View mActionContainer;


        ItemBaseViewHolder(View itemView) {
            super(itemView);

            container_frame = itemView.findViewById(R.id.container_frame);
            deviceId = itemView.findViewById(R.id.notificationItemID);
            text = itemView.findViewById(R.id.notificationItemText);
            date = itemView.findViewById(R.id.notificationItemDate);
            messagesContainer = itemView.findViewById(R.id.messagesContainer);
            notificationItemDateAndCamera = itemView.findViewById(R.id.notificationItemDateAndCamera);
            ipCameraIcon = itemView.findViewById(R.id.notificationItemCameraIcon);
            relativeLayout = itemView.findViewById(R.id.notificationItemLine);
            frameLayout = itemView.findViewById(R.id.itemContentFrame);
            notificationTitleContainer = itemView.findViewById(R.id.notificationTitleContainer);

            mViewContent = itemView.findViewById(R.id.view_list_main_content);
            mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);

        }

    }

    public class ItemNoSwipeViewHolder extends ItemBaseViewHolder {
        public ItemNoSwipeViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Supplies the ItemTouchHelperExtension with the swipe action width. It also exposes the
     * delete view that onBindViewHolder wires to delete.
     */
    class ItemSwipeWithActionWidthViewHolder extends ItemBaseViewHolder implements Extension {

        View mActionViewDelete;


        ItemSwipeWithActionWidthViewHolder(View itemView) {
            super(itemView);
            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete);
        }

        @Override
        public float getActionWidth() {
            // Uses the action container's measured width, which is 0 until the row has been laid
            // out.
            return mActionContainer.getWidth();
        }

    }

    public class ItemSwipeWithActionWidthNoSpringViewHolder extends ItemSwipeWithActionWidthViewHolder implements Extension {

        ItemSwipeWithActionWidthNoSpringViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public float getActionWidth() {
            // Returns the same value as the parent class.
            return mActionContainer.getWidth();
        }


    }

    /**
     * Removes from notificationItemModels only when position is below its size, but the
     * notifications are sent either way. Example: size 5 and position 2 leaves 4 items, then
     * notifyItemRangeChanged(2, 4) and a full refresh follow. getItemCount still reads mDatas, not
     * this list.
     */
    public void removeAt(int position) {
        if (notificationItemModels.size() > position) {
            notificationItemModels.remove(position);
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, notificationItemModels.size());
        notifyDataSetChanged();
    }

}
