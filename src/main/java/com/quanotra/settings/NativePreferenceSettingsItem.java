/*
 * Shows a native ad inside a settings row. init creates an empty RelativeLayout that onCreateView
 * returns on every bind. refreshNativeAd fills it by inflating the ad layout and coloring it from
 * settings_screen_native_* color resources. It also rounds and outlines the call-to-action,
 * registers the headline, call-to-action and media views, and adds an AD label. The ad's content
 * is attached two seconds later, and convertDpToPixel supplies the pixel sizes for radii, stroke
 * and padding.
 */
package com.quanotra.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quanotra.NativeWallpaperApplication;
import com.quanotra.R;
import com.quanotra.helpers.NativeAdSettings;

public class NativePreferenceSettingsItem extends Preference {

    RelativeLayout rlParent;

    Preference mPreference;

    Activity mActivity;

    public NativePreferenceSettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativePreferenceSettingsItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The activity is kept because the color lookups, the label view and the dp conversion all
        // use it; setSelectable(false) keeps the row from acting as a clickable preference.
        mActivity = NativeWallpaperApplication.getActivity(getContext());
        mPreference = this;

        rlParent = new RelativeLayout(getContext());
        this.setSelectable(false);
    }

    /**
     * A null ad is ignored. Each non-null call inflates a new ad view that replaces the earlier one
     * in rlParent.
     */
    public void refreshNativeAd(final NativeAd nativeAd) {

        if (nativeAd != null) {

            NativeAdSettings nativeAdSettings = new NativeAdSettings();
            nativeAdSettings.setBgdColor(ContextCompat.getColor(mActivity, R.color.settings_screen_native_background_color));
            nativeAdSettings.setTitleColor(ContextCompat.getColor(mActivity, R.color.settings_screen_native_title_text_color));
            nativeAdSettings.setCtaTextColor(ContextCompat.getColor(mActivity, R.color.settings_screen_native_action_button_text_color));
            nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(mActivity, R.color.settings_screen_native_action_button_background_color));
            nativeAdSettings.setStroke(true);
            nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(mActivity, R.color.settings_screen_native_action_button_stroke_color));
            nativeAdSettings.setRadius(true);

            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View adView = mInflater.inflate(R.layout.native_advance_item, null);
            // Removing the old views first means each call leaves exactly one ad view in the
            // container.
            rlParent.removeAllViews();
            rlParent.addView(adView);

            // Set the native ad view.
            final NativeAdView nativeContainer = adView.findViewById(R.id.nativeContainer);
            final MediaView mediaView = adView.findViewById(R.id.mediaContainer);
            final TextView title = adView.findViewById(R.id.nativeTitle);
            final TextView cta = adView.findViewById(R.id.nativeCTA);
            RelativeLayout labelContainer = adView.findViewById(R.id.nativeAdLabelContainer);

            GradientDrawable gDrawable = new GradientDrawable();
            gDrawable.setShape(GradientDrawable.RECTANGLE);

            if (nativeAdSettings.isRadius()) {
                float radius = convertDpToPixel(5, mActivity);
                // GradientDrawable takes eight values, an x and a y radius for each of the four
                // corners, so all corners get the same rounding; 5 dp at 320 dpi is 10 px.
                float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                gDrawable.setCornerRadii(radii);
            }

            gDrawable.setColor(nativeAdSettings.getCtaBgdColor());

            if (nativeAdSettings.isStroke()) {
                // Truncated to whole pixels: 3 dp is 6 px at 320 dpi, and at 240 dpi 4.5 px
                // becomes 4.
                int strokeWidth = (int)convertDpToPixel(3, mActivity);
                int strokeColor = nativeAdSettings.getCtaStrokeColor();
                gDrawable.setStroke(strokeWidth, strokeColor);
            }

            cta.setBackground(gDrawable);
            cta.setTextColor(nativeAdSettings.getCtaTextColor());
            title.setTextColor(nativeAdSettings.getTitleColor());
            adView.setBackgroundColor(nativeAdSettings.getBgdColor());

            // Register the headline, call to action and media views.
            nativeContainer.setHeadlineView(title);
            nativeContainer.setCallToActionView(cta);
            nativeContainer.setMediaView(mediaView);

			/* Create ad label */
            TextView adLabel = new TextView(mActivity);
            RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adLabel.setLayoutParams(lprams);
            adLabel.setText("AD");
            int adLabelPadd = (int)convertDpToPixel(5, mActivity);
            adLabel.setPadding(adLabelPadd, adLabelPadd, adLabelPadd, adLabelPadd);
            adLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            adLabel.setTypeface(null, Typeface.BOLD);

            GradientDrawable labelDrawable = new GradientDrawable();
            labelDrawable.setShape(GradientDrawable.RECTANGLE);
            // All-zero radii give the label square corners.
            float[] labelRadii = {0, 0, 0, 0, 0, 0, 0, 0};
            labelDrawable.setCornerRadii(labelRadii);
            labelDrawable.setColor(Color.parseColor("#77000000"));
            labelContainer.setBackground(labelDrawable);
            adLabel.setTextColor(Color.WHITE);

            labelContainer.removeAllViews();
            // The label container is emptied first so that repeated refreshes never stack labels.
            labelContainer.addView(adLabel);

            // Handler() binds to the calling thread's Looper, so refreshNativeAd must run on a
            // thread that has one, such as the main thread; the runnable then runs on that thread.
            final Handler handler = new Handler();
            // For 2000 ms the styled view shows no headline, no call-to-action text and no ad; the
            // ad is attached and the container made visible only when this runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    title.setText(nativeAd.getHeadline());
                    cta.setText(nativeAd.getCallToAction());
                    nativeContainer.setNativeAd(nativeAd);
                    nativeContainer.setVisibility(View.VISIBLE);
                }
            }, 2000);

        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // The same container is returned on every bind, so an ad set earlier stays in place when
        // the row is rebuilt.
        return rlParent;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: 5 dp at 480 dpi gives 15 px.
        return dp * (metrics.densityDpi / 160f);
    }
}
