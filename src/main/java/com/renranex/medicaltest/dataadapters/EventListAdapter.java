/*
 * Binds a list of HydraMember tests to select_test_row rows. Each row shows a title, a
 * description, an expandable HTML panel, a favourite star, and begin-test and begin-analysis
 * buttons. Button taps go to OnTestListener with the row position. Expansion state is stored on
 * each model, so it survives row reuse. Favourites are a set of test ids that star taps edit in
 * place, pass to PreferenceStorage and then redraw through notifyDataSetChanged.
 */
package com.renranex.medicaltest.dataadapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.app.AppController;
import com.renranex.medicaltest.interfaces.OnTestListener;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A custom Adapter class for the test ListView.
 */

public class EventListAdapter extends BaseAdapter
{
    /**
     * Holds the caller's list by reference. setDataItems swaps in a new list without notifying, so
     * rows are not redrawn until notifyDataSetChanged is called.
     */
    private ArrayList<HydraMember> eventModels = new ArrayList<HydraMember>();
    private Context context;
    /**
     * Ids of favourite tests. After setFavList this is the caller's own set, so star taps change
     * it directly.
     */
    private Set<String> mSelFavList = new HashSet<>();

    /**
     * May be null; each button handler checks it before calling.
     */
    public OnTestListener mBeginTestListener;
    // Duration of the scale animation
    private static final int FADE_DURATION = 1000;

    /**
     * The context has to be an Activity, since getView casts it to get a LayoutInflater.
     */
    public EventListAdapter(Context context, ArrayList<HydraMember> commonEventModels,OnTestListener beginTestListener)
    {
        eventModels = commonEventModels;
        this.context = context;
        this.mBeginTestListener = beginTestListener;
    }

    /**
     * Keeps the given set itself rather than a copy, and logs each id it contains.
     */
    public void setFavList(Set<String> favList){
        mSelFavList = favList;
        for(String str:favList){
            Log.d("EventListAdap:",str);
        }
    }

    public void setDataItems(ArrayList<HydraMember> models){
        eventModels =models;
    }


    @Override
    public int getCount() {
        return eventModels.size();
    }

    @Override
    public Object getItem(int pos) {
        return eventModels.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are positions, so they change whenever the list is replaced or reordered.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Fetched before the view branch so that the listeners below capture this position's
        // model.
        final HydraMember model = eventModels.get(position);
        final ViewHolder viewHolder;
        // A new row is inflated and its child views are cached in a ViewHolder on the row's tag. A
        // recycled row reuses that holder and skips the lookups.
        if(convertView==null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView=inflater.inflate(R.layout.select_test_row,parent,false);

            viewHolder=new ViewHolder();
            viewHolder.cardView=(RelativeLayout)convertView.findViewById(R.id.ll);
            viewHolder.mWebParentLayout = (LinearLayout) convertView.findViewById(R.id.webparentLayout);
            viewHolder.webview = (WebView)convertView.findViewById(R.id.expand_d);
            viewHolder.tvTestName=(TextView)convertView.findViewById(R.id.test_name);
            viewHolder.expandIcon = (ImageView)convertView.findViewById(R.id.plus_bg);
            viewHolder.starIcon = (ImageView)convertView.findViewById(R.id.star_img);
            viewHolder.tvTestDetail=(TextView)convertView.findViewById(R.id.test_detail);
            viewHolder.test_img=(ImageView)convertView.findViewById(R.id.test_img);
            viewHolder.begin_analysis = (Button)convertView.findViewById(R.id.begin_analysis);
            viewHolder.ll=(RelativeLayout)convertView.findViewById(R.id.ll);
            viewHolder.begin_test=(Button)convertView.findViewById(R.id.begin_test);

            convertView.setTag(viewHolder);

        }
        else
        {
            viewHolder=(ViewHolder)convertView.getTag();
        }
            // Listeners are set again on every bind; otherwise a recycled row would report the
            // position it showed earlier.
            viewHolder.begin_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeginTestListener != null)
                    {
                        mBeginTestListener.onBeginTest(position);
                    }
                }
            });

            viewHolder.begin_analysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeginTestListener != null)
                    {
                        mBeginTestListener.onBeginAnalyze(position);
                    }
                }
            });



            // A tap changes the model and the row directly. Expanding an item whose description
            // fails DataValidator.isValid flips the icon but leaves the panel hidden. The HTML is
            // loaded only when Html.fromHtml returns non-null.
            viewHolder.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(model.isExpanded())
                    {

                        model.setExpanded(false);
                        viewHolder.expandIcon.setImageResource(R.drawable.add_blue);
                        viewHolder.mWebParentLayout.setVisibility(View.GONE);

                    }
                    else
                    {

                        model.setExpanded(true);
                        viewHolder.expandIcon.setImageResource(R.drawable.minus_small);
                        if (DataValidator.isValid(model.getDescription()))
                        {
                            Spanned htmtags = Html.fromHtml(model.getDescription());
                            if(htmtags!=null)
                            {
                                viewHolder.webview.getSettings().setJavaScriptEnabled(true); // enable javascript
                                viewHolder.webview.loadDataWithBaseURL(null, model.getDescription(), "text/html", "UTF-8", null);
                            }
                            viewHolder.mWebParentLayout.setVisibility(View.VISIBLE);
                        }

                    }

                }

            });
        // A reused row shows this item's expanded state, not that of the item it showed before.
        viewHolder.expandIcon.setImageResource(model.isExpanded() ? R.drawable.minus_small : R.drawable.add_blue);
        // Restores an open panel on rebind by loading the description again, since the reused
        // WebView may still hold another item's content.
        if (model.isExpanded() && DataValidator.isValid(model.getDescription()))
        {
            viewHolder.webview.loadDataWithBaseURL(null, model.getDescription(), "text/html", "UTF-8", null);
            viewHolder.mWebParentLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.mWebParentLayout.setVisibility(View.GONE);
        }
        if (DataValidator.isValid(model.getTitle()))
        {
            viewHolder.tvTestName.setText(model.getTitle());
            // Only a Calibration entry at position 0 gets the literal BEGIN label. A Calibration
            // title at any other position uses the begin_test string resource.
            if ((model.getTitle().equalsIgnoreCase("Calibration") && ( position == 0)))
            {
                viewHolder.begin_test.setText("BEGIN");
            }
            else
            {
                viewHolder.begin_test.setText(R.string.begin_test);
            }
        }

        if (DataValidator.isValid(model.getDescription()))
        {
            viewHolder.tvTestDetail.setText(model.getDescription());
        }

        // The analysis button is shown only for a positive analysis value; zero or a negative
        // value hides it.
        if (model.getAnalysis() > 0)
        {
            viewHolder.begin_analysis.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.begin_analysis.setVisibility(View.GONE);
        }

        // The star is active when the set holds this model's id. A null set shows every star as
        // inactive.
        if(mSelFavList!=null && mSelFavList.contains(model.getId())){
            Log.d(AppController.TAG,"fav test");
            viewHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_active));

        }else{
            viewHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_inactive));
        }


        // A tap adds the id if it is absent and removes it if present, so two taps restore the
        // original set. notifyDataSetChanged then redraws the star through the check above.
        viewHolder.starIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mSelFavList!=null)
                {
                    if (mSelFavList.contains(eventModels.get(position).getId()))
                    {
                        mSelFavList.remove(eventModels.get(position).getId());
                    }
                    else
                    {
                        mSelFavList.add(eventModels.get(position).getId());
                    }

                }
                saveFavouritePreference();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Creating the Zoom in effect for the given view
     * */
    private void setScaleAnimation(View view)
    {
        // Grows the view from zero to full size around its centre over FADE_DURATION milliseconds.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * The ViewHolder class to hold references for each row in ListView
     * */
    public class ViewHolder
    {
        /**
         * cardView and ll are both looked up from R.id.ll, so they refer to the same layout.
         */
        public RelativeLayout cardView;
        public TextView tvTestName, tvTestDetail, expand_d;

        public RelativeLayout ll;
        public ImageView starIcon, test_img, expandIcon;
        public Button begin_analysis, begin_test;
        public WebView webview;
        public LinearLayout mWebParentLayout;

    }

    /**
     * Writes the current set under the favourite_tests key; it is called after each star tap.
     */
    private void saveFavouritePreference(){
        PreferenceStorage.saveStringSet(context,"favourite_tests", mSelFavList);
    }
}
