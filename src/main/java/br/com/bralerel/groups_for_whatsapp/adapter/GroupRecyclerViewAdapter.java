/*
 * Shows a list of groups in a RecyclerView, one item_group row per entry, and passes row taps to a
 * MyOnClickListener. RecyclerView calls onCreateViewHolder to inflate a row and keep its views in
 * a ViewHolder, then onBindViewHolder to fill those views from the Group at a position;
 * getItemCount bounds the positions it asks for.
 */
package br.com.bralerel.groups_for_whatsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.bralerel.groups_for_whatsapp.R;
import br.com.bralerel.groups_for_whatsapp.interfaces.MyOnClickListener;
import br.com.bralerel.groups_for_whatsapp.model.Group;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class GroupRecyclerViewAdapter extends RecyclerView.Adapter<GroupRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private MyOnClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView imageView;
        public TextView tvGroupName, tvDate, tvNumberOfLikes, tvDescription;

        public ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.iv_group_image);
            tvGroupName = view.findViewById(R.id.tv_group_name);
            tvDate = view.findViewById(R.id.tv_group_date);
            tvNumberOfLikes = view.findViewById(R.id.tv_number_of_likes);
            tvDescription = view.findViewById(R.id.tv_description);
        }
    }

    private List<Group> mGroupList;

    /**
     * The list is kept by reference, so getItemCount and onBindViewHolder see later changes to it,
     * though RecyclerView only redraws after its owner calls a notify method.
     */
    public GroupRecyclerViewAdapter(Context context, List<Group> groupList, MyOnClickListener listener) {
        mContext = context;
        mGroupList = groupList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);

        // The click listener is attached once, when the row is created, not on every bind; it
        // reads the holder's position at tap time, so a recycled or moved row reports its current
        // position.
        final ViewHolder viewHolder = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while a change is
                // pending, and such a click is dropped.
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.onClick(v, viewHolder.getAdapterPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Group g = mGroupList.get(position);

        // Glide loads the image asynchronously into the reused view, replacing whatever an earlier
        // bind put there.
        Glide.with(mContext).load(g.getImageLink()).into(holder.imageView);
        holder.tvGroupName.setText(g.getName());
        // Short date style of the default locale, so the text differs with the device language.
        holder.tvDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(g.getDate()));
        holder.tvNumberOfLikes.setText(String.valueOf(g.getLikes()));
        holder.tvDescription.setText(g.getDescription());
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }
}
