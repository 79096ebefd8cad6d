/*
 * Binds test history records (HydraMemberTest) to row_testhistory rows. Each row shows the title,
 * date, patient name and id, plus the stored response rendered as HTML in a WebView that an icon
 * expands and collapses. The label for an unnamed patient and the date label come from DataHolder
 * by key, with TEST as the fallback patient label. addData appends more records and refreshes the
 * list. Each record's expanded flag lives on its model, so recycled rows show the right state.
 */
package com.renranex.medicaltest.dataadapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.model.HydraMemberTest;
import com.renranex.medicaltest.utils.DataValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom Adapter class for the test history ListView.
 */

public class TesHistoryAdpter extends BaseAdapter
{
    /**
     * The same list object the caller passed in. addData appends to it, so the caller's list grows
     * as well.
     */
    private ArrayList<HydraMemberTest> eventModels = new ArrayList<HydraMemberTest>();
    private Context context;
    // Duration of the scale animation
    private static final int FADE_DURATION = 1000;
    public View.OnClickListener mBeginTestListener;

    public TesHistoryAdpter(Context context, ArrayList<HydraMemberTest> commonEventModels)
    {
        eventModels = commonEventModels;
        this.context = context;
    }

    /**
     * Appends the records in order and calls notifyDataSetChanged once after the loop, so the list
     * redraws a single time per batch.
     */
    public void addData(List<HydraMemberTest> list)
    {
        for (HydraMemberTest test:list)
        {
            eventModels.add(test);
        }

        notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final HydraMemberTest model = eventModels.get(position);
        final ViewHolder viewHolder;
        // A new row inflates the layout and caches its child views in a ViewHolder. Reused rows
        // get that holder back from the tag.
        if(convertView==null)
        {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView=inflater.inflate(R.layout.row_testhistory,parent,false);

            viewHolder=new ViewHolder();
            viewHolder.cardView=(RelativeLayout)convertView.findViewById(R.id.ll);
            viewHolder.tvTestName=(TextView)convertView.findViewById(R.id.test_name);
            viewHolder.tvTestDes=(TextView)convertView.findViewById(R.id.test_des);
            viewHolder.tvTestDate=(TextView)convertView.findViewById(R.id.test_date);
            viewHolder.tvTestDateLabel=(TextView)convertView.findViewById(R.id.test_date_label);
            viewHolder.expandicon = (ImageView) convertView.findViewById(R.id.expandicon);
            viewHolder.ll=(RelativeLayout)convertView.findViewById(R.id.ll);

            viewHolder.tvPatientName = (TextView)convertView.findViewById(R.id.patient_label);
            viewHolder.tvPatiendID = (TextView)convertView.findViewById(R.id.id_label);

            viewHolder.mWebParentLayout = (LinearLayout) convertView.findViewById(R.id.webparentLayout);
            viewHolder.webview = (WebView) convertView.findViewById(R.id.webview);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Each text field is cleared when its value fails DataValidator.isValid; otherwise a
        // reused row would keep the previous record's text.
        if (DataValidator.isValid(model.getTitle()))
        {
            viewHolder.tvTestName.setText(model.getTitle());
        }
        else
        {
            viewHolder.tvTestName.setText("");
        }


       if (DataValidator.isValid(model.getTest_date()))
       {
           viewHolder.tvTestDate.setText(model.getTest_date());
       }
       else
       {
           viewHolder.tvTestDate.setText("");
       }

       // Builds the patient name as last name, a line break, then first name. For example, last
       // name X and first name Y give X, a break, then Y. Only a last name gives X followed by a
       // trailing break, and only a first name gives Y alone.
       String patientString = "";
        if (DataValidator.isValid(model.getLname()))
        {
            patientString+=model.getLname();
            patientString+="\n";
        }

        if (DataValidator.isValid(model.getFname()))
        {
            patientString+=model.getFname();

        }
        // With neither name present, the label falls back to DataHolder's test_label value, or to
        // TEST when that value is not valid.
        if (DataValidator.isValid(patientString))
        {
            viewHolder.tvPatientName.setText(patientString);
        }
        else
        {
            String patientLabel = "TEST";
            String label = DataHolder.getInstance().getValueByKey("test_label");
            if (DataValidator.isValid(label))
            {
                patientLabel = label;
            }
            viewHolder.tvPatientName.setText(patientLabel);
        }

        if (DataValidator.isValid(model.getPatient_id()))
        {
            // The id goes on a second line below the ID# prefix; for example, id 42 shows ID#, a
            // line break, then 42.
            viewHolder.tvPatiendID.setText("ID#\n"+model.getPatient_id());
        }
        else
        {
            viewHolder.tvPatiendID.setText("");
        }

        // The label is overwritten only when DataHolder has a valid date_taken value; otherwise
        // the row keeps the label it already shows.
        String dateTakenLabel = DataHolder.getInstance().getValueByKey("date_taken");
        if (DataValidator.isValid(dateTakenLabel))
        {
            viewHolder.tvTestDateLabel.setText(dateTakenLabel);

        }


        // The response string is loaded as HTML on every bind, even while the panel is collapsed,
        // so expanding only changes visibility.
        Spanned htmtags = Html.fromHtml(model.getJson_response());

        if (htmtags != null) {
            viewHolder.webview.getSettings().setJavaScriptEnabled(true); // enable javascript
            viewHolder.webview.loadData(model.getJson_response(), "text/html", "UTF-8");
        }
        // A reused row shows this entry's expanded state, not that of the one it showed before.
        viewHolder.expandicon.setImageResource(model.isExpanded() ? R.drawable.minus_small : R.drawable.add_blue);
        viewHolder.mWebParentLayout.setVisibility(model.isExpanded() ? View.VISIBLE : View.GONE);

        // Replaced on each bind so the handler toggles this position's model. The flag stays on
        // the model, so the lines above restore the state when the row is bound again.
        viewHolder.expandicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isExpanded()) {
                    model.setExpanded(false);

                    viewHolder.expandicon.setImageResource(R.drawable.add_blue);
                    viewHolder.mWebParentLayout.setVisibility(View.GONE);

                } else {
                    model.setExpanded(true);
                    viewHolder.expandicon.setImageResource(R.drawable.minus_small);
                    viewHolder.mWebParentLayout.setVisibility(View.VISIBLE);


                }
            }
        });

        return convertView;
    }


    /**
     * Creating the Zoom in effect for the given view
     * */
    private void setScaleAnimation(View view)
    {
        // Scales the view from zero to full size around its centre over FADE_DURATION
        // milliseconds.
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
         * cardView and ll come from the same R.id.ll lookup, so they refer to one layout.
         */
        public RelativeLayout cardView;
        public TextView tvTestName;
        public TextView tvTestDate;
        public TextView tvTestDes;
        public TextView tvTestDateLabel;
        public TextView tvPatientName;
        public TextView tvPatiendID;
        public RelativeLayout ll;
        public LinearLayout mWebParentLayout;
        public ImageView expandicon;
        public WebView webview;

    }
}
