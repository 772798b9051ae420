/*
 * Shows a custom settings row that opens the publisher's app listing in the store, with a small
 * "Ad" label pinned to its top-right corner. init inflates both layouts once, stacks them in a
 * RelativeLayout and styles them. onCreateView hands back that same container on every bind, and
 * taps on the row's text view run onClick.
 */
package com.quanotra.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.R;

public class MoreAppsSettingsItem extends Preference implements View.OnClickListener {

    RelativeLayout rlParent;

    TextView txtPreferenceText;

    View moreAppsHolder;

    View mustIncludeView;

    TextView txtNativeAdText;

    RelativeLayout rlMustViewHolder;

    LinearLayout llMustViewAdTextHolder;

    public MoreAppsSettingsItem(Context context) {
        super(context);
        init();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // more apps
        moreAppsHolder = inflater.inflate(R.layout.more_apps_custom_item, null, false);
        txtPreferenceText = moreAppsHolder.findViewById(R.id.txtPreferenceText);
        // Only this text view is wired to onClick, which checks for this id.
        txtPreferenceText.setOnClickListener(this);

        // must include view
        mustIncludeView = inflater.inflate(R.layout.must_include_view_layout, null, false);
        llMustViewAdTextHolder = mustIncludeView.findViewById(R.id.llMustViewAdTextHolder);
        llMustViewAdTextHolder.setBackground(null);
        txtNativeAdText = mustIncludeView.findViewById(R.id.txtNativeAdText);
        rlMustViewHolder = mustIncludeView.findViewById(R.id.rlMustViewHolder);
        /* ad label */
        txtNativeAdText.setText("Ad");
        txtNativeAdText.setTextColor(getContext().getResources().getColor(R.color.more_apps_text_color));

        rlParent = new RelativeLayout(getContext());
        rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rlParent.addView(moreAppsHolder);
        // Both views were inflated without a parent, so addView gives them default RelativeLayout
        // params; that is what lets the cast below succeed, so these adds must come before it.
        rlParent.addView(mustIncludeView);

        // set must include top right
        RelativeLayout.LayoutParams mustViewParams = (RelativeLayout.LayoutParams) mustIncludeView.getLayoutParams();
        // Pins the label to the top-right corner, over the more-apps content.
        mustViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mustViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rlParent.setBackgroundColor(getContext().getResources().getColor(R.color.more_apps_background_color));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // The single container built in init is returned on every bind, and the default view from
        // super is discarded.
        return rlParent;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtPreferenceText) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            // The first try uses a market: URI for a publisher search built from the moreAppsNalog
            // string. If no activity accepts it, the same search is retried as a web URL, and a
            // toast is shown only if that fails too.
            goToMarket.setData(Uri.parse("market://search?q=pub:" + getContext().getString(R.string.moreAppsNalog)));
            try {
                getContext().startActivity(goToMarket);
                return;
            } catch (Exception ee) {}
            try {
                goToMarket.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getContext().getString(R.string.moreAppsNalog)));
                getContext().startActivity(goToMarket);
            } catch (Exception ee) {
                Toast.makeText(getContext(), getContext().getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
