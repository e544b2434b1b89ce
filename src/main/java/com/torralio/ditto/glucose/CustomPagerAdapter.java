/*
 * Supplies a PagerAdapter with one page per Insights item. instantiateItem inflates the
 * insights_list layout, fills in the title, description and two link labels, tints them by
 * category and attaches the page to the container; destroyItem removes it again. The constructor
 * keeps the caller's list by reference rather than copying it, and getItemPosition returning
 * POSITION_NONE makes every page rebuild after the pager is told the data changed. A single
 * listener handles both link labels and reads the item back from the clicked view's tag.
 */
package com.torralio.ditto.glucose;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.reports.Report;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mcontext;
    /**
     * The constructor replaces this empty list with the caller's list, so a null argument leaves
     * it null and getCount would then throw.
     */
    private ArrayList<Insights> insigtsList = new ArrayList<Insights>();

    public CustomPagerAdapter(Context context,
                              ArrayList<Insights> insList) {
        this.mcontext = context;
        insigtsList = insList;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Fetched once and stored as the tag on both link labels, so the click handler reads the
        // item from the view rather than from position.
        final Insights insobj = insigtsList.get(position);
        ViewGroup convertView = (ViewGroup) LayoutInflater.from(mcontext)
                .inflate(R.layout.insights_list, collection, false);
        Holder holder = new Holder();
        holder.txttiltle = (TextView) convertView.findViewById(R.id.txttips);
        holder.textView = (TextView) convertView.findViewById(R.id.graphText);
        holder.txtLearnMore = (TextView) convertView.findViewById(R.id.txtLearnMore);
        holder.txtSeeMore = (TextView) convertView.findViewById(R.id.txtSeeMore);
        convertView.setTag(holder);
        if (!insigtsList.isEmpty()) {
            holder.textView.setText(insigtsList.get(position).getDescription());
            holder.txttiltle.setText(insigtsList.get(position).getTitle());
            // A null internal title hides the label with INVISIBLE rather than GONE, so the label
            // keeps its space and the layout does not shift between pages.
            if (insigtsList.get(position).getIntenalTiltle() != null) {
                holder.txtLearnMore.setText(insigtsList.get(position).getIntenalTiltle());
            } else {
                holder.txtLearnMore.setVisibility(View.INVISIBLE);
            }
            if (insigtsList.get(position).getExtenalTiltle() != null) {
                holder.txtSeeMore.setText(insigtsList.get(position).getExtenalTiltle());
            } else {
                holder.txtSeeMore.setVisibility(View.INVISIBLE);
            }
            holder.textView.setText(insigtsList.get(position).getDescription());
            holder.txttiltle.setText(insigtsList.get(position).getTitle());

            // getCategory must not be null, or equals throws. A category matching none of the four
            // strings keeps the layout's default colours; for example, "Meal" tints all three
            // labels with R.color.border.
            if(insigtsList.get(position).getCategory().equals("Glucose")){
                holder.txttiltle.setTextColor(mcontext.getResources().getColor(R.color.glucose));
                holder.txtLearnMore.setTextColor(mcontext.getResources().getColor(R.color.glucose));
                holder.txtSeeMore.setTextColor(mcontext.getResources().getColor(R.color.glucose));

            }else if(insigtsList.get(position).getCategory().equals("Meal")){
                holder.txttiltle.setTextColor(mcontext.getResources().getColor(R.color.border));
                holder.txtLearnMore.setTextColor(mcontext.getResources().getColor(R.color.border));
                holder.txtSeeMore.setTextColor(mcontext.getResources().getColor(R.color.border));

            }else  if(insigtsList.get(position).getCategory().equals("Exercise")){
                holder.txttiltle.setTextColor(mcontext.getResources().getColor(R.color.exercise));
                holder.txtLearnMore.setTextColor(mcontext.getResources().getColor(R.color.exercise));
                holder.txtSeeMore.setTextColor(mcontext.getResources().getColor(R.color.exercise));

            } else if(insigtsList.get(position).getCategory().equals("Medication")){
                holder.txttiltle.setTextColor(mcontext.getResources().getColor(R.color.medication));
                holder.txtLearnMore.setTextColor(mcontext.getResources().getColor(R.color.medication));
                holder.txtSeeMore.setTextColor(mcontext.getResources().getColor(R.color.medication));

            }


            // Both labels carry the same item, so one listener can serve both and tell them apart
            // by view id.
            holder.txtLearnMore.setTag(insobj);
            holder.txtSeeMore.setTag(insobj);
            View.OnClickListener openLink = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Insights inobj = (Insights) v.getTag();
                    if (inobj != null) {
                        // Each link opens what its title names: txtSeeMore, showing the external
                        // title, the external URL in Tips; txtLearnMore, showing the internal
                        // title, the internal "Trends" report. mcontext must be an Activity,
                        // since starting an activity from another context without
                        // FLAG_ACTIVITY_NEW_TASK fails.
                        if (v.getId() == R.id.txtSeeMore && inobj.getExternalUrl() != null) {
                            // The Intent carries no extras, so the URL is stored through DittoUtil
                            // before startActivity.
                            DittoUtil.setRefurl(inobj.getExternalUrl());
                            mcontext.startActivity(new Intent(mcontext,
                                    Tips.class));

                        }
                        // Only an internal URL equal to "Trends" opens the report; any other
                        // non-null value makes the click do nothing.
                        if (v.getId() == R.id.txtLearnMore && inobj.getInternalUrl() != null
                                && inobj.getInternalUrl().equals(
                                "Trends")) {
                            mcontext.startActivity(new Intent(mcontext,
                                    Report.class));

                        }

                    }
                }
            };
            holder.txtLearnMore.setOnClickListener(openLink);
            holder.txtSeeMore.setOnClickListener(openLink);
        }
        // The adapter is responsible for attaching the page to the container, and the returned
        // view is the key that isViewFromObject later compares.
        collection.addView(convertView);
        return convertView;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The key returned by instantiateItem is the page view itself, so this cast holds.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return insigtsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check works because instantiateItem returns the page view as its own
        // key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, the pager treats every existing page as stale and destroys
        // and rebuilds them all, even those whose item did not change.
        return POSITION_NONE;
    }

    /**
     * Groups the four labels of one inflated page; it is stored as the page's tag.
     */
    private static class Holder {
        public TextView textView;
        public TextView txttiltle;
        public TextView txtLearnMore;
        public TextView txtSeeMore;
    }

}
