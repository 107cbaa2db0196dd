/*
 * Robolectric tests of SettingsInAppPurchase for the "Google", "Amazon" and "SS" markets, each
 * priming the store classes Purchases, PurchasingService or d_2 through their static setters and
 * then pressing the buy and restore views. Results are read from the upgrade button's text and
 * enabled state, the "hasPremium" and "nextLicenseCheckInDays" preferences, the latest dialog's
 * message and the toasts. pdfMenu checks that a grant unlocks the PDF menu of LogOverallUI at
 * once. Screens are opened with ScreensOpenTest's open and intent helpers, and idle runs posted
 * work after each step.
 */
package com.apps.ips.teachernotes3;

import static com.apps.ips.teachernotes3.ScreensOpenTest.intent;
import static com.apps.ips.teachernotes3.ScreensOpenTest.open;
import static com.apps.ips.teachernotes3.ScreensOpenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest
{
    /**
     * Product id the screen treats as premium; receipts, payments and owned items under any other
     * id must not grant it.
     */
    static final String SKU = "com.apps.ips.teachernotes3.premiumfeatures";
    /**
     * Passed with SKU to d_2.setPayment, this is the only second argument these tests see lead to
     * a grant; "OTHER" and null do not.
     */
    static final String PASS = "TNOTES_PASS_THROUGH";

    /**
     * Runs before and after each test, and two tests also call it between loop passes, so state
     * set on the store classes never carries into the next case.
     */
    @Before
    @After
    public void resetStores()
    {
        Purchases.reset();
        PurchasingService.reset();
        c.b.a.b.a.a.d.d_2.reset();
    }

    static GlobalVar app()
    {
        return (GlobalVar) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs()
    {
        return app().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Days since the epoch in UTC, the unit in which assertStored expects
     * "nextLicenseCheckInDays".
     */
    static int today()
    {
        return (int) (System.currentTimeMillis() / 86400000);
    }

    /**
     * Runs main-looper work due within 500 ms, so callbacks posted by the screen or a store call
     * have run before the next assertion.
     */
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Opens the purchase screen for one market and lets its start-up queries finish.
     */
    static SettingsInAppPurchase screen(String market)
    {
        SettingsInAppPurchase screen = open(SettingsInAppPurchase.class,
                intent(SettingsInAppPurchase.class).putExtra("market", market));
        idle();
        return screen;
    }

    static void click(View view)
    {
        view.performClick();
        idle();
    }

    /** Message of the dialog shown since the last call, or null; the dialog is dismissed. */
    static String alert()
    {
        // A dialog that is absent or already dismissed counts as none, so a call after an earlier
        // alert() returns null unless a new dialog has appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
        {
            return null;
        }
        dialog.dismiss();
        return texts(dialog.findViewById(android.R.id.message)).get(0);
    }

    static void assertActive(SettingsInAppPurchase screen, boolean active)
    {
        // Active means the button reads PremiumActive and is disabled; otherwise it reads
        // UpgradeToPremium and can be pressed.
        String expected = screen.getString(active ? R.string.PremiumActive : R.string.UpgradeToPremium);
        assertEquals(expected, screen.upgradePremiumButton.getText().toString());
        assertEquals(!active, screen.upgradePremiumButton.isEnabled());
    }

    static void assertStored(SettingsInAppPurchase screen, boolean stored)
    {
        assertActive(screen, stored);
        assertEquals(stored, prefs().getBoolean("hasPremium", false));
        // A grant also sets the next license check ten days ahead: with today() = N the stored
        // value must be N + 10.
        if (stored)
        {
            assertEquals(today() + 10, prefs().getInt("nextLicenseCheckInDays", 0));
        }
    }

    static SkuDetails sku(String price, String currency) throws Exception
    {
        // Builds SkuDetails from billing JSON; only the shown price and currency code vary, the
        // micros amount is fixed.
        return new SkuDetails("{\"productId\":\"premium\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"price_amount_micros\":4990000,\"price_currency_code\":\"" + currency + "\"}");
    }

    static String pdfMenu()
    {
        // Opens the log of class 0 and asks for PDF: the message is CombinedPDFNoPremium while
        // locked and ViewAllProgressPDFAlertMessage once premium is held.
        LogOverallUI log = open(LogOverallUI.class, intent(LogOverallUI.class).putExtra("currentClass", 0));
        log.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        return alert();
    }

    /** Job 1: premium held from the "hasPremium" preference shows Premium active and hides price and restore. */
    @Test
    public void heldPremiumShowsActive() throws Exception
    {
        prefs().edit().putBoolean("hasPremium", true).commit();
        // An offering is available, yet the held grant wins and the price and restore views stay
        // hidden.
        Purchases.setCurrentOffering(new Offering(Arrays.asList(new Package(sku("$4.99", "USD")))));
        SettingsInAppPurchase screen = screen("Google");
        assertActive(screen, true);
        assertFalse(screen.priceView.isShown());
        assertFalse(screen.restoreView.isShown());
    }

    /** Job 2: Google price, purchase and restore through RevenueCat. */
    @Test
    public void googleSellsAndRestoresThroughRevenueCat() throws Exception
    {
        // Two packages are offered; the price shown, "USD$4.99", is the first one's currency code
        // followed by its price.
        Purchases.setCurrentOffering(new Offering(Arrays.asList(new Package(sku("$4.99", "USD")),
                new Package(sku("9,99 €", "EUR")))));
        SettingsInAppPurchase screen = screen("Google");
        assertEquals("USD$4.99", screen.priceView.getText().toString());

        // With billing supported but no entitlement, restore reports PremiumFeaturesNotDetected;
        // buying while the "Premium" entitlement is inactive grants nothing, so the next restore
        // says the same.
        Purchases.setBillingSupported(true);
        click(screen.restoreView);
        assertEquals(screen.getString(R.string.PremiumFeaturesNotDetected), alert());
        Purchases.setEntitlement("Premium", false);
        click(screen.upgradePremiumButton);
        click(screen.restoreView);
        assertEquals(screen.getString(R.string.PremiumFeaturesNotDetected), alert());
        Purchases.setEntitlement("Premium", true);
        // With the entitlement active but billing unsupported, neither buy nor restore grants;
        // restore reports InAppNotSupported and nothing is stored.
        Purchases.setBillingSupported(false);
        click(screen.upgradePremiumButton);
        click(screen.restoreView);
        assertEquals(screen.getString(R.string.InAppNotSupported), alert());
        assertActive(screen, false);
        assertFalse(app().isPremium());

        // Once billing is supported, restore grants and reports PremiumFeaturesRestored.
        Purchases.setBillingSupported(true);
        click(screen.restoreView);
        assertEquals(screen.getString(R.string.PremiumFeaturesRestored), alert());
        assertActive(screen, true);
        // A new GlobalVar on the same base context reads the preference file afresh, so the grant
        // outlives the first object; attachBaseContext is protected, hence the anonymous subclass
        // with an initializer.
        GlobalVar restarted = new GlobalVar()
        {
            {
                attachBaseContext(app().getBaseContext());
            }
        };
        assertTrue(restarted.isPremium());

        // After the grant is cleared, a Google purchase with billing and entitlement in place
        // grants at once and shows no dialog.
        app().setPremium(false);
        SettingsInAppPurchase again = screen("Google");
        click(again.upgradePremiumButton);
        assertActive(again, true);
        assertTrue(app().isPremium());
        assertNull(alert());
    }

    /** Job 3: Amazon price, purchase receipts and restore with the stored check day. */
    @Test
    public void amazonSellsAndRestoresThroughReceipts()
    {
        // Amazon's price is shown as given, with no currency code in front.
        PurchasingService.setProduct(new Product(SKU, "$4.99"));
        SettingsInAppPurchase screen = screen("Amazon");
        assertEquals("$4.99", screen.priceView.getText().toString());

        // Only the third receipt grants: the first carries a date as its third argument and the
        // second names another SKU, so after those two nothing is stored.
        PurchasingService.setPurchaseReceipt(new Receipt(SKU, ProductType.ENTITLED, new Date()));
        click(screen.upgradePremiumButton);
        PurchasingService.setPurchaseReceipt(new Receipt("other.sku", ProductType.ENTITLED, null));
        click(screen.upgradePremiumButton);
        assertStored(screen, false);
        PurchasingService.setPurchaseReceipt(new Receipt(SKU, ProductType.ENTITLED, null));
        click(screen.upgradePremiumButton);
        assertStored(screen, true);

        PurchasingService.reset();
        // Clears the grant and stores yesterday as the check day before the screen reopens.
        prefs().edit().clear().putInt("nextLicenseCheckInDays", today() - 1).commit();
        SettingsInAppPurchase restore = screen("Amazon");
        // With no receipt set, restore grants nothing and the restore view stays; with the SKU
        // receipt it grants and the view is hidden.
        click(restore.restoreView);
        assertStored(restore, false);
        assertTrue(restore.restoreView.isShown());
        PurchasingService.setPurchaseReceipt(new Receipt(SKU, ProductType.ENTITLED, null));
        click(restore.restoreView);
        assertStored(restore, true);
        assertFalse(restore.restoreView.isShown());
    }

    /** Job 4: Samsung price, payment and owned list grant premium only for the premium SKU and pass-through. */
    @Test
    public void samsungSellsAndRestoresThroughHelper()
    {
        // Under "SS" the price is shown exactly as set.
        c.b.a.b.a.a.d.d_2.setProduct(SKU, "4,99 €");
        SettingsInAppPurchase screen = screen("SS");
        assertEquals("4,99 €", screen.priceView.getText().toString());

        // Payments with "OTHER", with null, or with PASS under another SKU, and an owned item
        // under another SKU, all leave premium unset; only SKU with PASS grants.
        c.b.a.b.a.a.d.d_2.setPayment(SKU, "OTHER");
        click(screen.upgradePremiumButton);
        c.b.a.b.a.a.d.d_2.setPayment(SKU, null);
        click(screen.upgradePremiumButton);
        c.b.a.b.a.a.d.d_2.setPayment("other.sku", PASS);
        click(screen.upgradePremiumButton);
        c.b.a.b.a.a.d.d_2.setOwnedItem("other.sku");
        click(screen.restoreView);
        assertStored(screen, false);
        c.b.a.b.a.a.d.d_2.setPayment(SKU, PASS);
        click(screen.upgradePremiumButton);
        assertStored(screen, true);

        // After the preferences are cleared, owning SKU alone lets restore grant on a fresh
        // screen.
        prefs().edit().clear().commit();
        SettingsInAppPurchase restore = screen("SS");
        c.b.a.b.a.a.d.d_2.setOwnedItem(SKU);
        click(restore.restoreView);
        assertStored(restore, true);
    }

    /** Job 5: without a network, buy and restore show no_network and ask no store. */
    @Test
    public void noNetworkAsksNoStore()
    {
        // No active network and an empty network list, so the screen sees no connection at all.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, cm.getAllNetworkInfo().length);
        prefs().edit().putInt("nextLicenseCheckInDays", today() + 5).commit();
        int toasts = 0;
        // Every store is primed to grant in each pass, yet buy and restore must each show only the
        // no_network toast and grant nothing.
        for (String market : new String[] {"Google", "Amazon", "SS"})
        {
            SettingsInAppPurchase screen = screen(market);
            Purchases.setBillingSupported(true);
            Purchases.setEntitlement("Premium", true);
            PurchasingService.setPurchaseReceipt(new Receipt(SKU, ProductType.ENTITLED, null));
            c.b.a.b.a.a.d.d_2.setPayment(SKU, PASS);
            c.b.a.b.a.a.d.d_2.setOwnedItem(SKU);
            click(screen.upgradePremiumButton);
            click(screen.restoreView);
            // Buy and restore add one toast each, so after the Google, Amazon and SS passes the
            // count is 2, 4 and 6.
            toasts += 2;
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
            assertActive(screen, false);
            assertTrue(screen.restoreView.isShown());
            assertFalse(prefs().getBoolean("hasPremium", false));
            assertFalse(app().isPremium());
            assertNull(alert());
            // Clears the priming before the next market's pass.
            resetStores();
        }
    }

    /** Job 6: with no test call no store grants premium and the PDF export stays locked. */
    @Test
    public void unpaidByDefaultKeepsPdfLocked()
    {
        // With nothing primed, every price is empty and nothing is granted; only Google, whose
        // billing is unsupported unless set, shows InAppNotSupported, and the other markets show
        // no dialog.
        for (String market : new String[] {"Google", "Amazon", "SS"})
        {
            SettingsInAppPurchase screen = screen(market);
            click(screen.upgradePremiumButton);
            click(screen.restoreView);
            assertEquals("", screen.priceView.getText().toString());
            assertStored(screen, false);
            assertFalse(app().isPremium());
            assertEquals(market.equals("Google") ? screen.getString(R.string.InAppNotSupported) : null, alert());
        }
        // After all three markets the PDF menu is still locked.
        assertEquals(app().getString(R.string.CombinedPDFNoPremium), pdfMenu());
    }

    /** Job 7: an Amazon or Samsung grant opens the PDF options and reopens the screen as Premium active, with no restart. */
    @Test
    public void grantedPurchaseUnlocksAtOnce()
    {
        for (String market : new String[] {"Amazon", "SS"})
        {
            // Each pass starts with no grant and a locked PDF menu.
            prefs().edit().clear().commit();
            assertEquals(app().getString(R.string.CombinedPDFNoPremium), pdfMenu());
            PurchasingService.setPurchaseReceipt(new Receipt(SKU, ProductType.ENTITLED, null));
            c.b.a.b.a.a.d.d_2.setPayment(SKU, PASS);
            // A fresh screen's grant is seen at once by LogOverallUI and by another new purchase
            // screen, both reading the preference.
            click(screen(market).upgradePremiumButton);
            assertEquals(app().getString(R.string.ViewAllProgressPDFAlertMessage), pdfMenu());
            assertActive(screen(market), true);
            resetStores();
        }
    }
}
