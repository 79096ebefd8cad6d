/*
 * Shows FAQ entries as row_faq_new rows, each with the question as a tappable header and the
 * answer as HTML in a WebView that the header opens and closes. Each entry's open state is kept on
 * its model, so getView restores it when rows are reused. A ViewHolder on the row's tag caches the
 * child views between binds.
 */
package com.renranex.medicaltest.dataadapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.model.about.HydraAbout;
import com.renranex.medicaltest.model.faq.HydraMember;

import java.util.ArrayList;

public class FaqAdpter extends BaseAdapter {

    /**
     * Holds the caller's list by reference; getCount, getItem and getView read it directly.
     */
    ArrayList<HydraMember> mDetails = new ArrayList<HydraMember>();
    ArrayList<HydraAbout> hydraAbouts = new ArrayList<HydraAbout>();
    Context mContext;

    public FaqAdpter(Context context, ArrayList<HydraMember> details) {
        this.mDetails = details;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return mDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(R.layout.row_faq_new, viewGroup, false);


            holder = new ViewHolder();
            holder.expand_title = (TextView) view.findViewById(R.id.expand_title);
            holder.expand_d = (TextView) view.findViewById(R.id.expand_d);
            // expand_d is hidden once, when the row is created; the answer appears in the WebView
            // instead.
            holder.expand_d.setVisibility(View.GONE);
            holder.expandicon = (ImageView) view.findViewById(R.id.expandicon);
            // The tag is set before the remaining lookups. This works because those lookups fill
            // the same holder object.
            view.setTag(holder);

            holder.ll = (RelativeLayout) view.findViewById(R.id.ll);
            holder.mWebParentLayout = (LinearLayout) view.findViewById(R.id.webparentLayout);
            holder.webview = (WebView) view.findViewById(R.id.webview);
        } else {
            holder = (ViewHolder) view.getTag();
        }

            final HydraMember model = mDetails.get(position);

            holder.expand_title.setText(model.getQuestion());
            // A reused row shows this question's expanded state, not that of the one it showed before.
            holder.expandicon.setImageResource(model.isExpanded() ? R.drawable.minus_small : R.drawable.add_blue);
            holder.mWebParentLayout.setVisibility(model.isExpanded() ? View.VISIBLE : View.GONE);

            // The answer is converted only to test for a non-null result. The WebView gets the raw
            // HTML string, reloaded on every bind because a reused row may hold another answer.
            Spanned htmtags = Html.fromHtml(model.getAnswer());

            if (htmtags != null) {
                holder.webview.getSettings().setJavaScriptEnabled(true); // enable javascript
                holder.webview.loadData(model.getAnswer(), "text/html", "UTF-8");

            }

            // The click handler is replaced on every bind so it refers to this position's model
            // and holder. A tap flips the model flag and updates the icon and panel immediately.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isExpanded()) {
                        model.setExpanded(false);

                        holder.expandicon.setImageResource(R.drawable.add_blue);
                        holder.mWebParentLayout.setVisibility(View.GONE);

                    } else {
                        model.setExpanded(true);
                        holder.expandicon.setImageResource(R.drawable.minus_small);
                        holder.mWebParentLayout.setVisibility(View.VISIBLE);


                    }
                }
            });

        return view;
    }

    private void performSlideDownAnimation(LinearLayout webParentLayout) {

        // Animates the panel's y property from its top coordinate to its bottom coordinate over
        // 500 milliseconds.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", webParentLayout.getTop(), webParentLayout.getBottom());
        ObjectAnimator objAnim = ObjectAnimator.ofPropertyValuesHolder(webParentLayout, pvhY);

        objAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objAnim.setDuration(500);
        objAnim.start();
    }


    /**
     * Caches the child views of one row_faq_new row.
     */
    public class ViewHolder {
        public TextView expand_title, expand_d;
        public RelativeLayout ll;
        public ImageView expandicon;
        public WebView webview;
        public LinearLayout mWebParentLayout;
    }
}
