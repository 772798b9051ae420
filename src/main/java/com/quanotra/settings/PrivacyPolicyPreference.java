/*
 * Adds a settings row that shows the privacy policy text and, when tapped, opens the policy
 * address from string resources. init builds the whole row once, and onCreateView returns that
 * same container on every bind.
 */
package com.quanotra.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.R;

public class PrivacyPolicyPreference extends Preference {

	RelativeLayout rlParent;

	TextView txtPrivacyPolicy;

	View privacyPolicyHolder;

	public PrivacyPolicyPreference(Context context) {
		super(context);
		init();
	}

	private void init() {
		/* privacy policy */
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		privacyPolicyHolder = inflater.inflate(R.layout.pravicy_policy_custom_item,null,false);
		txtPrivacyPolicy = privacyPolicyHolder.findViewById(R.id.txtPrivacyPolicy);
		txtPrivacyPolicy.setText(getContext().getString(R.string.privacyPolicyText));
		txtPrivacyPolicy.setTextColor(getContext().getResources().getColor(R.color.privacyPolicyTextColorSettings));
		rlParent = new RelativeLayout(getContext());
		rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		rlParent.addView(privacyPolicyHolder);
		// The listener sits on the container, so a tap anywhere in the row counts.
		rlParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String privacyPolicyUrl = v.getContext().getString(R.string.privacyPolicyUrl);
				// An empty string resource turns the link off. Any exception from startActivity,
				// such as no app being able to open the address, is swallowed, so the tap then
				// does nothing visible.
				if ( privacyPolicyUrl != null && privacyPolicyUrl.length() > 0 ) {
					try {
						Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
						getContext().startActivity(intent);
					} catch ( Exception ex ) {} // catch any error
				}
			}
		});
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		return rlParent;
	}
}
