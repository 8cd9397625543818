/*
 * Gives subclasses a draggable floating dictionary button plus banner and interstitial ads.
 * Subclasses call initViews once their layout holds layout_root with img_cart, then setupCartDrag.
 * lookupWord and updateCartVisibility read the dictionary JSON in settings to choose between the
 * in-app popup and a broadcast to an offline dictionary app. loadBannerAd picks AdMob or Facebook
 * from the ads category and falls back from Facebook to AdMob in the same container.
 * maybeShowInterstitial gates interstitial loads by the stored last-view time and delay,
 * showInterstitial shows whichever ad is ready, and onDestroy releases the popup and Facebook ads.
 */
package com.cyritec.listeningenglish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.AppInstallUtils;
import com.cyritec.listeningenglish.utils.DictionaryPopup;
import com.cyritec.listeningenglish.utils.DisplayUtils;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.StringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdActivity extends AppCompatActivity {
    /**
     * Created once on the first loadAdMobBanner call and reused afterwards, including when a
     * Facebook banner error falls back to AdMob.
     */
    private com.google.android.gms.ads.AdView adMobBanner = null;
    private com.facebook.ads.AdView fbBannerAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Replaced on every loadFacebookInterstitial call; showInterstitial checks it before the AdMob
     * interstitial.
     */
    private InterstitialAd fbInterstitialAd;

    // Dictionary
    private DictionaryPopup dictionaryView;
    private ViewGroup rootLayout;
    private ImageView cartButton;
    /**
     * Distance from the finger's raw position to the button's left and top margins, recorded on
     * ACTION_DOWN so a drag keeps the point where the button was grabbed.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Set in onCreate; every ad and dictionary method reads it, so subclasses must let
     * super.onCreate run before calling them.
     */
    protected AppPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppPreferences.getInstance(this);
    }

    /**
     * Needs setContentView to have run with a layout containing layout_root and img_cart, and must
     * precede setupCartDrag, updateCartVisibility and lookupWord, which dereference cartButton.
     */
    public void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        cartButton = rootLayout.findViewById(R.id.img_cart);
        dictionaryView = new DictionaryPopup(this, AppPreferences.getInstance(this), cartButton, rootLayout);
    }

    /**
     * Setup dragging for cartButton (dic) button
     */
    public void setupCartDrag() {
        // SingleTapListener makes onTouchEvent return true only when a single tap ends, which is
        // how a tap is told apart from a drag below.
        final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapListener());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceHeight = dm.heightPixels;
        final int deviceWidth = dm.widthPixels;
        // The button is a 60dp square placed at the top right, one button height down; at 3x
        // density it is 180px, so on a 1080px-wide display the left margin is 900.
        final int imageViewSize = (int) DisplayUtils.dpToPx(60.0F, this);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
        relParams.topMargin = imageViewSize;
        relParams.leftMargin = deviceWidth - imageViewSize;

        // Negative right and bottom margins keep RelativeLayout from shrinking the view when the
        // left and top margins push it toward the right or bottom edge; they are reapplied on
        // every move.
        relParams.bottomMargin = -250;
        relParams.rightMargin = -250;

        cartButton.setLayoutParams(relParams);

        cartButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    // single tap
                    Logger.log("Click", "Cart");
                    // A GONE view gets no touches, so the button is visible here and lookupWord
                    // takes its popup branch with a null word.
                    lookupWord(null);
                } else {
                    //move
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            dragOffsetX = X - lParams.leftMargin;
                            dragOffsetY = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                    .getLayoutParams();

                            // A new position is accepted only if it lies strictly between 0 and
                            // the display size minus the button; otherwise the old margin stays.
                            // With width 1080 and size 180, a computed left of 950 is ignored and
                            // the button stops at its last valid spot.
                            if (X - dragOffsetX < (deviceWidth - imageViewSize)
                                    && X - dragOffsetX > 0) {
                                layoutParams.leftMargin = X - dragOffsetX;
                            }

                            if (Y - dragOffsetY < (deviceHeight - imageViewSize)
                                    && Y - dragOffsetY > 0) {
                                layoutParams.topMargin = Y - dragOffsetY;
                            }
                            layoutParams.rightMargin = -250;
                            layoutParams.bottomMargin = -250;
                            view.setLayoutParams(layoutParams);
                            break;
                        default:
                            break;
                    }
                    rootLayout.invalidate();
                }
                // Returning true for every event keeps this listener receiving the rest of the
                // gesture, so MOVE events keep arriving after DOWN.
                return true;
            }
        });
        // Applies the current offline-dictionary setting, hiding the button before it is ever
        // used.
        updateCartVisibility();
        if (cartButton.getVisibility() == View.GONE) {
            Logger.info("BaseActivity", "Use Dict Offline, hide image dictionary");
        }
    }

    /**
     * The button's visibility is the mode flag: GONE means offline mode, set by
     * updateCartVisibility, and anything else opens the in-app popup.
     */
    public void lookupWord(String word) {
        if (cartButton.getVisibility() == View.GONE) {
            // In offline mode a null or empty word does nothing, and the offline branch acts only
            // when the JSON has a non-empty pkg_offline and offline use is on.
            if (!StringUtils.isEmpty(word)) {
                try {
                    JSONObject obj = new JSONObject(settings.getDictTranslate());
                    if (obj.has("pkg_offline")) {
                        final String offlinePkg = obj.getString("pkg_offline");
                        if (!StringUtils.isEmpty(offlinePkg)) {
                            if (settings.isUseDictOffline()) { // Use Offline dictionary
                                if (!AppInstallUtils.isAppInstalled(offlinePkg, this)) {
                                    Toast.makeText(this, "Please install dictionary application to use dictionary offline",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The broadcast action is the package name plus ".CHAT_HEAD",
                                    // so a pkg_offline of "a.b" gives "a.b.CHAT_HEAD", with the
                                    // word in the WORD extra.
                                    Intent intent = new Intent(offlinePkg + ".CHAT_HEAD");
                                    intent.putExtra("WORD", word);
                                    sendBroadcast(intent);
                                }
                            }
                        }

                    }

                } catch (JSONException e) {
                    // Malformed dictionary JSON is logged and the lookup is dropped.
                    e.printStackTrace();
                }
            }
        } else { // Use dictionary popup
            if (dictionaryView != null) {
                dictionaryView.show(word);
            }
        }
    }

    /**
     * Resets to VISIBLE first so turning offline use off shows the button again; it is hidden only
     * under the same pkg_offline and offline-use conditions lookupWord checks, and a JSON parse
     * failure leaves it visible.
     */
    public void updateCartVisibility() {
        cartButton.setVisibility(View.VISIBLE);
        try {
            JSONObject obj = new JSONObject(settings.getDictTranslate());
            if (obj.has("pkg_offline")) {
                final String offlinePkg = obj.getString("pkg_offline");
                if (!StringUtils.isEmpty(offlinePkg)) {
                    if (settings.isUseDictOffline()) { // Use Offline dictionary
                        cartButton.setVisibility(View.GONE);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * onSingleTapUp returning true is what makes GestureDetector.onTouchEvent report a tap; every
     * other event returns false and is handled as a drag.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the dictionary popup and both Facebook ad objects before the activity is torn
        // down.
        if (dictionaryView != null) {
            dictionaryView.destroy();
        }

        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }

        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }

        super.onDestroy();
    }

    protected void loadBannerAd(FrameLayout layout) {
        // Purchased ad removal hides the container; otherwise a category of "admob", in any letter
        // case, loads AdMob and any other value loads Facebook.
        if (settings.isPurchasedAds()) {
            layout.setVisibility(View.GONE);
        } else {
            if (settings.getAdsCat().equalsIgnoreCase("admob")) {
                loadAdMobBanner(layout);
            } else {
                loadFacebookBanner(layout);

            }
        }
    }

    private void loadAdMobBanner(FrameLayout layout) {
        String id = settings.getAdmobId();
        // An empty configured unit id falls back to a fixed id string.
        if (StringUtils.isEmpty(id)) {
            id = "YOUR_ADMOB_BANNER_ID";
        }

        AdRequest.Builder builder = new AdRequest.Builder();

        // Device hashes from the device_admob array, plus one fixed hash, are registered as test
        // devices on this request.
        String[] testIds = getResources().getStringArray(R.array.device_admob);
        for (String testId : testIds) {
            builder.addTestDevice(testId);
        }

        AdRequest request = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // The view is added to the layout only once; later calls reuse it and just set the unit
        // id, size and listener again.
        if (adMobBanner == null) {
            adMobBanner = new com.google.android.gms.ads.AdView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(adMobBanner, params);
        }

        Logger.debug("SetAdsId", "SetAdsIdBanner:" + id);
        adMobBanner.setAdUnitId(id);
        adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

        adMobBanner.setVisibility(View.VISIBLE);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Purchase state is checked again because it can change while the request is
                // pending.
                if (!settings.isPurchasedAds()) {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });

        adMobBanner.loadAd(request);
    }

    private void loadFacebookBanner(final FrameLayout layout) {
        String id = settings.getFbBannerId();
        if (StringUtils.isEmpty(id)) {
            id = "YOUR_FACEBOOK_BANNER_ID";
        }

        Logger.debug("My Facebook Ads", "FB Ads ID = " + id);

        String[] testIds = getResources().getStringArray(R.array.device_fb);
        for (String testId : testIds) {
            AdSettings.addTestDevice(testId);
        }

        // Unlike the AdMob path, every call creates a new 50dp-high Facebook view and adds it to
        // the layout.
        fbBannerAd = new com.facebook.ads.AdView(this, id, AdSize.BANNER_HEIGHT_50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(fbBannerAd, params);

        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // An exception from the removal or the AdMob fallback is logged here instead of
                // escaping into the SDK callback.
                try {
                    int code = adError.getErrorCode();
                    Logger.log("My Facebook Ads", "Ads Failed to Load with code = " + code);

                    // A network error ends here, anything else falls back to AdMob
                    if (code != AdError.NETWORK_ERROR_CODE) {
                        // The Facebook view is removed from the shared layout before AdMob is
                        // added. The layout stays hidden until the AdMob listener shows it again.
                        // A network error leaves the Facebook view in place.
                        layout.setVisibility(View.GONE);
                        layout.removeView(fbBannerAd);
                        loadAdMobBanner(layout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log("My Facebook Ads", "Ads loaded");
                // Same purchase recheck as the AdMob listener, since purchase can happen while the
                // ad loads.
                if (!settings.isPurchasedAds()) {
                    layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        fbBannerAd.loadAd();
    }

    public void maybeShowInterstitial() {
        // Only loads an ad, never shows it; nothing happens after a purchase or when interstitials
        // are turned off.
        if (settings.isPurchasedAds() || !settings.isShowInter()) {
            return;
        }
        // The delay setting is in seconds: with a delay of 60 and a last view 30,000 ms ago,
        // 30,000 < 60,000 so no load starts.
        if (System.currentTimeMillis() - settings.getTimeViewBefore() < settings.getTimeDelayView() * 1000) {
            return;
        }
        // Only "fb" chooses Facebook here and anything else AdMob, the reverse default of
        // loadBannerAd, so an unknown category gets a Facebook banner but an AdMob interstitial.
        if (settings.getAdsCat().equalsIgnoreCase("fb")) {
            loadFacebookInterstitial();
        } else {
            loadAdMobInterstitial();
        }

    }

    public void showInterstitial() {
        // A loaded Facebook ad wins over a loaded AdMob ad; if neither is ready a load is started,
        // so a later call can show it.
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        } else {
            maybeShowInterstitial();
        }
    }

    private void loadAdMobInterstitial() {
        String id = settings.getAdmobInterId();
        // An empty AdMob interstitial id only logs and leaves any earlier interstitial object in
        // place.
        if (StringUtils.isEmpty(id)) {
            Logger.log("InterstitialAds", "Null id");
        } else {
            Logger.log("InterstitialAds", "Loading with id= " + id);

            try {
                adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
                adMobInterstitial.setAdUnitId(id);

                AdRequest.Builder builder = new AdRequest.Builder();

                // Test devices are registered the same way as for the AdMob banner.
                String[] testIds = getResources().getStringArray(R.array.device_admob);
                for (String testId : testIds) {
                    builder.addTestDevice(testId);
                }

                AdRequest request = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                Logger.log("InterstitialAds", "Starting load ads...");
                adMobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Logger.log("InterstitialAds", "Ad failed to load");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Logger.log("InterstitialAds", "Ad loaded");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Logger.log("InterstitialAds", "Ad opened");
                        // Storing the open time starts the throttle; with a positive delay the
                        // maybeShowInterstitial call just after it returns without loading, since
                        // almost no time has passed.
                        settings.setTimeViewBefore(System.currentTimeMillis());
                        maybeShowInterstitial();
                    }
                });
                adMobInterstitial.loadAd(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadFacebookInterstitial() {
        String id = settings.getFbIntersId();
        if (StringUtils.isEmpty(id)) {
            Logger.log("InterstitialAds Facebook", "Null id");
        } else {
            // Facebook test devices are registered globally through AdSettings, not on a single
            // request.
            String[] testIds = getResources().getStringArray(R.array.device_fb);
            for (String testId : testIds) {
                AdSettings.addTestDevice(testId);
            }

            Logger.log("InterstitialAds Facebook", "Loading with id= " + id);

            fbInterstitialAd = new InterstitialAd(this, id);
            fbInterstitialAd.setAdListener(new AbstractAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                    Logger.log("InterstitialAds Facebook", "Ad failed to load, error code=" + adError.getErrorCode());
                    // A network error ends here, anything else falls back to AdMob
                    if (adError.getErrorCode() != AdError.NETWORK_ERROR_CODE) {
                        // After this fallback both interstitial fields can hold ads, and
                        // showInterstitial still checks the Facebook one first.
                        loadAdMobInterstitial();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);

                    Logger.log("InterstitialAds Facebook", "Ad loaded");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    super.onInterstitialDisplayed(ad);
                    Logger.log("InterstitialAds Facebook", "Ad displayed");
                    // Records the display time for the maybeShowInterstitial throttle, with the
                    // same effect as the AdMob onAdOpened handler.
                    settings.setTimeViewBefore(System.currentTimeMillis());
                    maybeShowInterstitial();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);

                }

            });

            try {
                // An exception thrown while starting the load is logged and the ad just stays
                // unloaded.
                fbInterstitialAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
