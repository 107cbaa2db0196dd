/*
 * Shows a premium-upgrade screen and runs the purchase and restore flow for whichever store the
 * launching intent names in its "market" extra. "Google" goes through RevenueCat `Purchases`,
 * "Amazon" through `PurchasingService` and this activity's `PurchasingListener` callbacks, and
 * "SS" through `ssClient` with `e`, `f` and `h` as the callbacks. The Amazon and SS grant paths
 * write `hasPremium` and a future day number `nextLicenseCheckInDays` to the "UserDB" preferences.
 * The Google path instead sets the flag on `GlobalVar`. `onCreate` must build the views before any
 * callback or `onStart`/`onResume` touches `upgradePremiumButton`, `priceView` or `restoreView`.
 */
package com.apps.ips.teachernotes3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides the Amazon callbacks, the activity implements three `c.b.a.b.a.a.e` interfaces whose
 * methods `e`, `f` and `h` below receive the SS results, since `this` is passed as the listener in
 * every `ssClient` call.
 */
public class SettingsInAppPurchase extends AppCompatActivity implements PurchasingListener, c.b.a.b.a.a.e.c_2,
        c.b.a.b.a.a.e.b_2, c.b.a.b.a.a.e.a_2 {
    /**
     * Opened on "UserDB" in `onCreate`; the single editor is shared by every grant path, and each
     * path calls `commit` itself.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int prefsMode = MODE_PRIVATE;

    /**
     * Taken from the intent extras and used as a dp-to-pixel multiplier, e.g. 3.0 turns
     * `spacingUnit` into 15 px and the 150 dp button width into 450 px.
     */
    float scale;
    int spacingUnit;
    /**
     * Filled in `onCreate` from the display size; `screenWidthDp` alone picks the side-padding
     * tier.
     */
    int screenWidth, screenHeight, screenWidthDp;

    /* in-app purchase */
    String market, deviceType;
    /**
     * Created in `onCreate` and later updated from store callbacks and from `onStart`/`onResume`,
     * so they must exist before any of those run.
     */
    TextView upgradePremiumButton, priceView, restoreView;
    /**
     * Product id used by the Amazon purchase, product-data and receipt checks; the SS path uses
     * `premiumSku`, which holds the same text.
     */
    String premiumProductId = "com.apps.ips.teachernotes3.premiumfeatures";
    /**
     * Read once in `onCreate` from `GlobalVar`; `onStart` and `onResume` use it to show the active
     * state and hide the price and restore views.
     */
    boolean premiumActive;
    /**
     * Absolute day number (milliseconds since the epoch divided by 86400000) at which the stored
     * grant is due for another check; -1000 marks "never stored".
     */
    int nextLicenseCheckDay;

    /**
     * Created only when `market` is "SS", so every call on it sits behind that same market check.
     */
    private c.b.a.b.a.a.d.d_2 ssClient = null;
    /**
     * `developerPayload` is passed to `ssClient.w` on purchase, and `h` only grants when
     * `purchase.w()` equals it.
     */
    String premiumSku = "com.apps.ips.teachernotes3.premiumfeatures", developerPayload = "TNOTES_PASS_THROUGH";
    /**
     * `remainingDays` stays -1 when no check day was stored, which is below the threshold of 2
     * that makes `onResume` refresh Amazon purchases; 10 is the number of days added to today on
     * each grant.
     */
    int remainingDays = -1, licenseCheckIntervalDays = 10;
    String logTag = "AmazonRandomStudent";

    private void showToast(String _text) {
        Toast toast = Toast.makeText(this, _text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Processes an Amazon receipt. Entitlement receipts grant the premium
     * features; subscription receipts are only logged.
     *
     * @param requestId The request ID this receipt is associated with
     * @param receipt   The receipt to be processed.
     */
    public void handleReceipt(String requestId, final Receipt receipt, final UserData userData) {
        // Only `ENTITLED` receipts lead to a grant; `SUBSCRIPTION` is logged and any other product
        // type matches no case and is dropped.
        switch (receipt.getProductType()) {
            case ENTITLED: {
                Log.d(logTag,"handle entitlement receipt: ");
                grantPremiumFromReceipt(receipt, userData);
                break;
            }
            case SUBSCRIPTION: {
                Log.d(logTag,"handle subscription receipt: ");
                break;
            }
        }
    }

    @SuppressLint("NewApi")
    public void showAlert(String alertTitleString, String alertMessage) {
        // Plain alert used by the restore paths; the Dismiss button has an empty handler, so
        // pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitleString);
        builder.setMessage(alertMessage).setCancelable(true);
        builder.setPositiveButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void e(c.b.a.b.a.a.g.b_2 result, ArrayList<c.b.a.b.a.a.g.d_2> products) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (result == null || result.b() != 0) {
            return;
        } else {
            // Each product overwrites the text, so with several products the last one's `j()`
            // value is what is shown.
            for (c.b.a.b.a.a.g.d_2 productVo : products) {
                priceView.setText(productVo.j());
            }
        }
    }

    @Override
    public void f(c.b.a.b.a.a.g.b_2 result, ArrayList<c.b.a.b.a.a.g.c_2> purchases) {

        for (c.b.a.b.a.a.g.c_2 purchase : purchases) {
            if (purchase.g().equals(premiumSku)) {
                        /*let's grant entitlement */
                prefsEditor.putBoolean("hasPremium", true);
                // Today's day number plus 10: e.g. 1,728,000,000,000 ms / 86400000 = 20000, so the
                // next check falls on day 20010.
                nextLicenseCheckDay = (int) (System.currentTimeMillis() / (86400000) + licenseCheckIntervalDays); // next license check day
                prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDay);
                remainingDays = licenseCheckIntervalDays;
                // `commit` writes synchronously, so the flag and day are on disk before the button
                // switches to its active look.
                prefsEditor.commit();
                upgradePremiumButton.setText(getString(R.string.PremiumActive));
                upgradePremiumButton.setEnabled(false);
                // The same green (82, 164, 96) marks the active state in every grant path and in
                // `onStart`/`onResume`.
                upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));
                priceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void h(c.b.a.b.a.a.g.b_2 result, c.b.a.b.a.a.g.e_2 purchase) {

        if (result == null || result.b() != 0) {
        } else {
            if (purchase != null) {
                Log.d(logTag, purchase.a());

                // The payload comparison guards the grant, so a purchase whose `w()` is null or
                // different never sets `hasPremium` even when its SKU matches.
                if (purchase != null && purchase.w() != null
                        && developerPayload != null
                        && developerPayload.equals(purchase.w())) {
                    if (purchase.g().equals(premiumSku)) {
                        /*let's grant entitlement */
                        prefsEditor.putBoolean("hasPremium", true);
                        nextLicenseCheckDay = (int) (System.currentTimeMillis() / (86400000) + licenseCheckIntervalDays); // next license check day
                        prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDay);
                        remainingDays = licenseCheckIntervalDays;
                        prefsEditor.commit();
                        upgradePremiumButton.setText(getString(R.string.PremiumActive));
                        upgradePremiumButton.setEnabled(false);
                        upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));
                        priceView.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                Log.e(logTag, "_purchaseVo: null");
            }
        }

        // Runs for success and failure alike, so `result.a()` is logged on every call with a
        // non-null result.
        if (result != null) {
            Log.e(logTag, result.a());
        }

    }

    /**
     * Filled from the first package of the current RevenueCat offering in `onCreate`; it stays
     * null until that asynchronous call returns, and the Google upgrade click passes whatever it
     * holds.
     */
    Package selectedPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a `GlobalVar`; otherwise it throws
        // `ClassCastException` before any layout is built.
        premiumActive = ((GlobalVar) this.getApplicationContext()).isPremium();

        TypedValue outValue = new TypedValue();
        // Resolves the theme's `selectableItemBackground` once; its `resourceId` becomes the
        // background of each clickable text view, giving them touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // -1000 is the "not stored" default; e.g. a stored day of 20010 read on day 20003 gives
        // `remainingDays` = 7.
        nextLicenseCheckDay = prefs.getInt("nextLicenseCheckInDays", -1000);
        if (nextLicenseCheckDay != -1000) {
            remainingDays = nextLicenseCheckDay - (int) (System.currentTimeMillis() / (86400000));
        }

        // The launching intent must carry `scale`, `market` and `deviceType`; a missing bundle or
        // null `market`/`deviceType` makes the calls below throw.
        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        market = bundle.getString("market");
        deviceType = bundle.getString("deviceType");
        // Base spacing of 5 dp in pixels; paddings below are multiples of it, e.g. `spacingUnit *
        // 4` = 40 px at scale 2.
        spacingUnit = (int) (5 * scale);

        // Phones, and any value other than the two tablet names, are locked to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (market.equals("Amazon")) {
            // Registered before `onStart` issues `getProductData`, so the Amazon responses reach
            // this activity's listener methods.
            PurchasingService.registerListener(this, this);
        }

        if(market.equals("SS")){
            // Only for "SS": the client is created, configured with the production mode constant
            // and handed `premiumSku` with this activity as listener, before either button can use
            // it.
            ssClient = c.b.a.b.a.a.d.d_2.m(this);
            ssClient.u(c.b.a.b.a.a.d.a_2.a_3.OPERATION_MODE_PRODUCTION);
            ssClient.o(premiumSku,this);
        }

        // Determine screen size
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Pixel width divided by scale, e.g. 1280 px at scale 2 gives 640, which falls in the
        // middle padding tier.
        screenWidthDp = (int) (screenWidth / scale);


        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Create a Toolbar instance
            Toolbar myToolbar = new Toolbar(this);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(myToolbar);
        // Blank title; the toolbar serves only for the up arrow enabled below, which
        // `onOptionsItemSelected` turns into `finish`.
        myToolbar.setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        contentView.addView(myToolbar);

        /* Dark status bar icons in day mode */
        int flags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (flags == Configuration.UI_MODE_NIGHT_NO) {
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            // OR-ing keeps the existing system-UI flags and adds the light-status-bar flag, which
            // gives dark icons on the light day background.
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));


        LinearLayout overallLayout = new LinearLayout(this);
        overallLayout.setOrientation(LinearLayout.VERTICAL);

        // Wide screens get a quarter of the pixel width on each side, mid-size screens a tenth,
        // e.g. 1280 px at 640 dp gives 128 px each side; narrow screens get 2 spacing units.
        if (screenWidthDp > 800) {
            overallLayout.setPadding(screenWidth / 4, spacingUnit * 4, screenWidth / 4, spacingUnit * 2);
        } else if (screenWidthDp > 600) {
            overallLayout.setPadding(screenWidth / 10, spacingUnit * 4, screenWidth / 10, spacingUnit * 2);
        } else {
            overallLayout.setPadding(spacingUnit * 2, spacingUnit * 4, spacingUnit * 2, spacingUnit * 2);
        }

        // Lets the card's elevation shadow draw into the padding instead of being clipped at the
        // layout edge.
        overallLayout.setClipToPadding(false);

        // customize the dialog box
        LinearLayout upgradeLayout = new LinearLayout(this);
        upgradeLayout.setOrientation(LinearLayout.VERTICAL);
        upgradeLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        // MULTIPLY tints the white rounded rectangle toward `colorElevated`, so the card follows
        // the theme colour.
        upgradeLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
        upgradeLayout.setElevation(5);

        TextView premiumTextView = new TextView(this);

        // Google and SS share one explanation text; every other market value gets the Amazon text.
        if (market.equals("Google") || market.equals("SS")) {
            premiumTextView.setText(getString(R.string.IAPExplanation));
        } else {
            premiumTextView.setText(getString(R.string.IAPExplanationAmazon));
        }
        premiumTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        premiumTextView.setPadding(spacingUnit * 10, spacingUnit * 2, spacingUnit * 4, spacingUnit * 10);
        premiumTextView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

        LinearLayout upgradeIAPLayout = new LinearLayout(this);
        upgradeIAPLayout.setOrientation(LinearLayout.HORIZONTAL);
        upgradeIAPLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        upgradeIAPLayout.setPadding(spacingUnit*4,spacingUnit,spacingUnit*4,spacingUnit);

        /* stackview version for price beneath upgrade button */
        LinearLayout LinearLayoutv = new LinearLayout(this);
        LinearLayoutv.setOrientation(LinearLayout.VERTICAL);

        // The upgrade and restore views share this width so they line up side by side.
        int buttonWidth = (int) (150 * scale);

        upgradePremiumButton = new TextView(this);
        upgradePremiumButton.setText(getString(R.string.UpgradeToPremium));
        upgradePremiumButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        upgradePremiumButton.setWidth(buttonWidth);
        upgradePremiumButton.setPadding(spacingUnit*4,spacingUnit*3,spacingUnit*4,spacingUnit);
        upgradePremiumButton.setGravity(Gravity.CENTER);
        upgradePremiumButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        upgradePremiumButton.setClickable(true);
        upgradePremiumButton.setBackgroundResource(outValue.resourceId);
        // Checks connectivity first, then runs the branch for the current market; the three market
        // checks are separate ifs, but only one can match a given value.
        upgradePremiumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (isNetworkAvailable()) {

                    if (market.equals("Google")) {
                        // Asks RevenueCat whether billing is available before starting
                        // `purchasePackage` with `selectedPackage`; when it is not, the Google
                        // branch does nothing further.
                        Purchases.isBillingSupported(SettingsInAppPurchase.this, new Callback<Boolean>() {
                            @Override
                            public void onReceived(@NotNull Boolean allowed) {
                                if (allowed) {

                                    Purchases.getSharedInstance().purchasePackage(SettingsInAppPurchase.this, selectedPackage, new MakePurchaseListener() {
                                        @Override
                                        public void onCompleted(@NotNull Purchase purchase, @NotNull PurchaserInfo info) {
                                            // Premium is shown only when the "Premium" entitlement
                                            // exists and is active; the Google path stores the
                                            // result in `GlobalVar`, not in the "UserDB"
                                            // preferences.
                                            if (info.getEntitlements().get("Premium") != null &&
                                                    info.getEntitlements().get("Premium").isActive()) {
                                                priceView.setVisibility(View.INVISIBLE);
                                                upgradePremiumButton.setText(getString(R.string.PremiumActive));

                                                upgradePremiumButton.setEnabled(false);
                                                upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));

                                                ((GlobalVar) getApplicationContext()).setPremium(Boolean.TRUE);
                                            }
                                        }

                                        @Override
                                        public void onError(@NotNull PurchasesError purchasesError, boolean b) {
                                            Log.e("RUBS33", purchasesError.toString());
                                        }
                                    });

                                }

                            }
                        });

                    }

                    if (market.equals("Amazon")) {
                        // Returns at once with a request id; the outcome arrives later in
                        // `onPurchaseResponse`, which grants through `handleReceipt`.
                        final RequestId requestId = PurchasingService.purchase(premiumProductId);
                        Log.d(logTag, "PremiumUpgrade: requestId (" + requestId + ")");
                    }

                    if(market.equals("SS")){
                        // Starts the SS purchase with `developerPayload`, the value `h` compares
                        // against `purchase.w()` before it grants.
                        ssClient.w(premiumSku,developerPayload,true,SettingsInAppPurchase.this);
                    }

                } else {
                    showToast(getString(R.string.no_network));
                }
            }

        });

        priceView = new TextView(this);
        priceView.setText("");
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        priceView.setPadding(spacingUnit*6,0,spacingUnit*2,spacingUnit*2);
        priceView.setTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary));

        LinearLayoutv.addView(upgradePremiumButton);
        LinearLayoutv.addView(priceView);

        restoreView = new TextView(this);
        restoreView.setText(getString(R.string.RestorePurchases));
        restoreView.setGravity(Gravity.CENTER);
        restoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        restoreView.setWidth(buttonWidth);
        restoreView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        restoreView.setPadding(spacingUnit*4,spacingUnit*3,spacingUnit*4,spacingUnit);
        restoreView.setClickable(true);
        restoreView.setBackgroundResource(outValue.resourceId);
        restoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Restore follows the same market split as upgrade; each store reports back
                // asynchronously, except for the Amazon delayed check below.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        Purchases.isBillingSupported(SettingsInAppPurchase.this, new Callback<Boolean>() {
                            @Override
                            public void onReceived(@NotNull Boolean allowed) {
                                if (allowed) {


                                    Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                                        @Override
                                        public void onReceived(@NotNull PurchaserInfo info) {
                                            // A missing entitlement and an inactive one both lead
                                            // to the "not detected" alert; only an active one
                                            // restores premium and confirms with an alert.
                                            if (info.getEntitlements().get("Premium") != null) {
                                                if (info.getEntitlements().get("Premium").isActive()) {
                                                    priceView.setVisibility(View.INVISIBLE);
                                                    upgradePremiumButton.setText(getString(R.string.PremiumActive));

                                                    upgradePremiumButton.setEnabled(false);
                                                    upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));

                                                    ((GlobalVar) getApplicationContext()).setPremium(Boolean.TRUE);

                                                    showAlert(getString(R.string.Alert), getString(R.string.PremiumFeaturesRestored));

                                                } else {
                                                    //not fully purchased yet
                                                    showAlert(getString(R.string.Alert), getString(R.string.PremiumFeaturesNotDetected));
                                                }
                                            } else {
                                                //not fully purchased yet
                                                showAlert(getString(R.string.Alert), getString(R.string.PremiumFeaturesNotDetected));
                                            }
                                        }

                                        @Override
                                        public void onError(@NotNull PurchasesError purchasesError) {

                                        }
                                    });

                                } else {
                                    // Shown when RevenueCat reports billing as unsupported, which
                                    // is the one restore outcome on Google that produces a message
                                    // before any query.
                                    showAlert(getString(R.string.Alert), getString(R.string.InAppNotSupported));
                                }
                            }
                        });
                    } else if(market.equals("Amazon")){

                        // `true` asks Amazon for the full purchase history, not only changes since
                        // the last call; the receipts reach `grantPremiumFromReceipt` through
                        // `onPurchaseUpdatesResponse`.
                        PurchasingService.getPurchaseUpdates(true);

                        // After 500 ms the button is updated from whatever `nextLicenseCheckDay`
                        // holds by then; a grant that arrives later updates the button itself
                        // inside `grantPremiumFromReceipt`.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {

                                        if (nextLicenseCheckDay != -1000) {
                                            remainingDays = nextLicenseCheckDay - (int) (System.currentTimeMillis() / (86400000));
                                            // Positive means the check day is still ahead, e.g.
                                            // day 20010 checked on day 20003 gives 7 and hides
                                            // both price and restore.
                                            if (remainingDays > 0) {
                                                upgradePremiumButton.setText(getString(R.string.PremiumActive));
                                                upgradePremiumButton.setEnabled(false);
                                                priceView.setVisibility(View.INVISIBLE);
                                                restoreView.setVisibility(View.INVISIBLE);
                                            }
                                        }

                                    }
                                }, 500);


                    }else if(market.equals("SS")){
                        // Requests "all" purchases from the SS client, with this activity as
                        // listener; results come back through `f`.
                        ssClient.n("all",SettingsInAppPurchase.this);
                    }
                } else {
                    showToast(getString(R.string.no_network));
                }
            }
        });


        /** Consume button; built but not added to the layout */

        TextView consumeView = new TextView(this);
        consumeView.setText("Consume");
        consumeView.setGravity(Gravity.CENTER);
        consumeView.setTextSize(18);
        consumeView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        consumeView.setPadding(spacingUnit*4,spacingUnit*3,spacingUnit*4,spacingUnit);
        consumeView.setClickable(true);
        consumeView.setBackgroundResource(outValue.resourceId);
        consumeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the offline case gives feedback; when online the click has no further
                // effect.
                if (!isNetworkAvailable()) {
                    showToast(getString(R.string.no_network));
                }
            }
        });

        // Upgrade button with the price stacked beneath it on the left, restore button on the
        // right.
        upgradeIAPLayout.addView(LinearLayoutv);
        upgradeIAPLayout.addView(restoreView);

        if (market.equals("Google")) {
            // Loads the price and `selectedPackage` for Google; takes the first available package,
            // so the current offering is assumed to hold at least one.
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                @Override
                public void onError(@NotNull PurchasesError purchasesError) {
                    Log.e("RUBS33", purchasesError.toString());
                }

                @Override
                public void onReceived(@NotNull Offerings offerings) {
                    if (offerings.getCurrent() != null) {
                        List <Package> packages = offerings.getCurrent().getAvailablePackages();
                        selectedPackage = packages.get(0);

                        // Currency code and price text are joined with no separator between them.
                        String price = selectedPackage.getProduct().getPriceCurrencyCode()+selectedPackage.getProduct().getPrice();
                        priceView.setText(price);
                        Log.e("RUBS33", "set price");
                    } else {
                        Log.e("RUBS33", "no offering");
                    }
                }
            });

        }




        //add this layout into upgradeLayout
        upgradeLayout.addView(premiumTextView);
        upgradeLayout.addView(upgradeIAPLayout);

        //add upgradeMainLayout into overallLayout
        overallLayout.addView(upgradeLayout);
        contentView.addView(overallLayout);
        setContentView(contentView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen; the call still falls through to the
        // superclass for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        // Answers the `getProductData` call made in `onStart`; on success it only shows the price,
        // and only if the premium id is present in the returned map.
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(logTag, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d(logTag, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                final Map<String, Product> productData = response.getProductData();
                if (productData.containsKey(premiumProductId)) {
                    final Product premiumUpgradeProduct = productData.get(premiumProductId);
                    priceView.setText(premiumUpgradeProduct.getPrice());
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Failed and unsupported requests are only logged; the price text stays empty, and
                // nothing retries the request.
                Log.d(logTag, "onProductDataResponse: failed, should retry request");
                break;
            default:
                break;

        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        // User id and request id are logged before dispatch; only `SUCCESSFUL` and
        // `ALREADY_PURCHASED` lead to `handleReceipt`.
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d(logTag, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
        final Receipt receipt = response.getReceipt();
        switch (status) {
            case SUCCESSFUL:
                handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                break;
            // An already-owned product is handed on like a new purchase, so its receipt re-grants
            // premium.
            case ALREADY_PURCHASED:
                handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                break;
            case INVALID_SKU:
            case FAILED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d(logTag, "successful purchase updates");
                // Each receipt goes through `handleReceipt`, so cancelled or non-premium receipts
                // are filtered out there.
                for (final Receipt receipt : response.getReceipts()) {
                    handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                }
                // Paged results: asking again with `false` continues from where this page ended,
                // and each page comes back through this same method.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(logTag, "not supported purchase updates");
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the value captured in `onCreate`, repeating the `onStart` display so the active
        // state holds after returning to the activity.
        if (premiumActive) {
            upgradePremiumButton.setText(getString(R.string.PremiumActive));
            upgradePremiumButton.setEnabled(false);
            upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));
            priceView.setVisibility(View.INVISIBLE);
            restoreView.setVisibility(View.INVISIBLE);
        }


        // Refreshes Amazon purchases when the check day is under 2 days away, already past, or
        // never stored (-1), e.g. stored day 20010 on day 20009 gives 1.
        if (market.equals("Amazon") && remainingDays < 2) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (premiumActive) {
            upgradePremiumButton.setText(getString(R.string.PremiumActive));
            upgradePremiumButton.setEnabled(false);
            upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));
            priceView.setVisibility(View.INVISIBLE);
            restoreView.setVisibility(View.INVISIBLE);
        }

        // Requests the premium price on each start; the answer comes back in
        // `onProductDataResponse`.
        if (market.equals("Amazon")) {
            /**
             * Request the product details (price) for the premium SKU
             */
            Set<String> productSkus = new HashSet<String>();
            productSkus.add(premiumProductId);
            PurchasingService.getProductData(productSkus);
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }


    /**
     * True as soon as any reported network is in the `CONNECTED` state; a null
     * `ConnectivityManager` or network array counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        //returns array of all networks
        //usually networks will be WIFI and Mobile i.e. Cellular
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++)
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) //check with each network if it's connected or not
                    return true;
        }

        return false;

    }

    /**
     * Common Amazon grant step, reached from `handleReceipt` for entitled receipts; it writes the
     * same preference keys and button state as the SS paths.
     */
    public void grantPremiumFromReceipt(final Receipt purchase, UserData userData) {


            /*let's grant entitlement */
        try {
            // Cancelled receipts are logged with their cancel date and grant nothing, leaving any
            // earlier stored grant untouched.
            if (purchase.isCanceled()) {
                Log.d(logTag, "receipt is cancelled" + purchase.getCancelDate());
            } else {
                String currentSKUPurchased = purchase.getSku();
                Log.d(logTag, "SKU" + currentSKUPurchased);
                // Only the premium id grants; any other SKU skips to the commit below without
                // changing stored values.
                if (currentSKUPurchased.equals(premiumProductId)) {
                    prefsEditor.putBoolean("hasPremium", true);
                    nextLicenseCheckDay = (int) (System.currentTimeMillis() / (86400000) + licenseCheckIntervalDays); // next license check day
                    prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDay);
                    remainingDays = licenseCheckIntervalDays;
                    prefsEditor.commit();
                    upgradePremiumButton.setText(getString(R.string.PremiumActive));
                    upgradePremiumButton.setEnabled(false);
                    upgradePremiumButton.setTextColor(Color.rgb(82, 164, 96));
                    priceView.setVisibility(View.INVISIBLE);
                }

                // Runs for every non-cancelled receipt, even when nothing was put; any `Throwable`
                // from this block is caught and ignored, so a failure leaves state as it was up to
                // that point.
                prefsEditor.commit();
            }
        } catch (Throwable t) {

        }
    }

}
