package com.solranor.sophia.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solranor.sophia.beans.SchoolsBeans;
import com.prima.colegioBrasilis.R;

import java.util.List;

/**
 * RecyclerView adapter for the school picker cards, reporting clicks through ItemClickListener.
 */
public class SchoolsAdapter extends RecyclerView.Adapter<SchoolsAdapter.SchoolViewHolder> {

    private ItemClickListener itemClickListener = null;
    private List<SchoolsBeans> schools;
    private Context context;



    public SchoolsAdapter(List<SchoolsBeans> allSchools, Context context) {

        this.schools = allSchools;
        this.context = context;
    }


    /**
     *      Set up all schools beans that will be used to represent the items
     *      @param aSchools   The schools beans of all schools to show
     *
     */
    public void setSchools(List<SchoolsBeans> aSchools) {

        schools = aSchools;
    }


    /**
     *      Methods used to create instances of the holder. The data received as argument
     *      will be used to create a item view.
     *
     *      @param viewGroup    The parent view group of the card view item
     *      @param viewType     The card view type
     *      @return             An instance of the holder of the card view item
     */
    @Override
    public SchoolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_school_card, viewGroup, false);
        return new SchoolViewHolder(view);

    }


    /**
     *      Methods used to render the card view item.
     *
     *      @param school           The item card view holder
     *      @param position         The item position in the adapter
     *
     */
    @Override
    public void onBindViewHolder(SchoolViewHolder school, int position) {

        school.schoolName.setText(schools.get(position).getDescricaoMobile());

        // The bundled school logo drawable is passed to the load request before the remote logo
        // URL is shown.
        Glide.with(context).load(schools.get(position).getLogoURL())
                .placeholder(R.drawable.logo_sophia_school)
                .centerCrop()
                .crossFade()
                .into(school.schoolLogo);
    }


    /**
     *      Returns the number of items in the school item list
     *
     *      @return the number of items in the school item list
     */
    @Override
    public int getItemCount() {

        return schools.size();
    }


    /**
     *      Initialize the SchoolsAdapter holder and set up the on click listener
     */
    public class SchoolViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView schoolName;
        ImageView schoolLogo;

        public SchoolViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cv);
            schoolName = (TextView) itemView.findViewById(R.id.school_name);
            schoolLogo = (ImageView) itemView.findViewById(R.id.school_logo);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicks made before a listener is set are ignored.
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }

                }
            });
        }
    }


    public void setItemClickListener(ItemClickListener aItemClickListener){
        itemClickListener = aItemClickListener;
    }


    //ItemClickListener is used to get the correct item position in the school adapter click listener
    public interface ItemClickListener {
        /**
         * The position passed is the one the holder reports at click time.
         */
        public void onItemClick(View view, int position);
    }

}
