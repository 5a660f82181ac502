/*
 * Runs the chip store screen, which sells four chip packs and one remove-ads pack through in-app
 * billing. onCreate binds straight to the billing service only to fetch localized prices:
 * SkuDetailsTask writes them into prices by matching productId against skus, shows them on
 * buyButtons and re-enables touch. In parallel, IabHelper is set up to run purchases, and its
 * inventory query consumes leftover owned packs. A tap on box i or buy button i launches skus[i];
 * purchaseListener credits amounts[i] through recordPurchase and consumes every pack except index
 * 4. skus, prices, amounts and buyButtonIds are parallel arrays that must stay aligned by index;
 * the sixth box is the restore action.
 */
package com.selnozo.rummy;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.inapp.util.IabHelper;
import com.inapp.util.IabResult;
import com.inapp.util.Inventory;
import com.inapp.util.Purchase;

import java.util.ArrayList;

import org.json.JSONObject;

import app.ui.GameHelper;

import app.ui.styles.BaseActivity;

import utils.Preference;

public class Store extends BaseActivity implements View.OnClickListener {

    /**
     * Indices 0 to 4 share their index with skus, amounts and buyButtons; index 5 is handled in
     * onClick as restore, never as a purchase.
     */
    private ImageView[] coinBoxes = new ImageView[6];

    /**
     * Shared singleton that supplies the typeface, the number format and the purchase dialog;
     * onResume points its context at this activity.
     */
    GameHelper appSettings = GameHelper.getInstance();

    Animation buttonAnim;

    Animation freeChipAnim;

    ImageView closeButton;

    TextView coinTitle;

    TextView coinTitle1;

    TextView coinTitle2;

    TextView coinTitle3;

    TextView coinTitle4;

    TextView coinTitle5;

    TextView restoreButton;

    TextView restoreText;

    IInAppBillingService billingService;

    ServiceConnection serviceConnection;
    /**
     * Fallback labels shown until SkuDetailsTask replaces an entry with the price the store
     * reports; a product missing from the response keeps its default.
     */
    String[] prices = {"$9.99", "$4.99", "$2.99", "$0.99", "$4.99"};
    /**
     * Order matters: index 4 is the non-consumable remove-ads product, and purchaseListener,
     * inventoryListener and onClick all treat index 4 specially.
     */
    String[] skus = {"selnozo.rummy4",
            "selnozo.rummy3",
            "selnozo.rummy2",
            "selnozo.rummy1",
            "selnozo.rummyremoveads",
    };
    Dialog dialog;
    /**
     * Chips credited per index by grantCoins; for example, index 1 adds 4,000,000 to the stored
     * balance. Index 4 adds 0, so only its ad setting takes effect.
     */
    long[] amounts = {10000000L, 4000000L, 2000000L, 500000L, 0L};
    IabHelper billingHelper;
    /**
     * Replaced from the background thread with the whole getSkuDetails response bundle.
     */
    Bundle skuDetails = new Bundle();
    int[] buyButtonIds = {R.id.coinboxbuybtn1,
            R.id.coinboxbuybtn2,R.id.coinboxbuybtn3,R.id.coinboxbuybtn4,R.id.coinboxbuybtn5};
    TextView[] buyButtons = new TextView[5];
    SkuDetailsTask skuTask;
    /**
     * Chips are credited in recordPurchase before consumption starts, so a successful consume
     * needs no action. A failure opens the purchase-failed dialog, whose text is fixed by
     * showPurchaseResult.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
            } else {
                showPurchaseResult(getResources().getString(R.string.ErrorConsuming) + ": " + result, false);
            }
        }
    };

    /**
     * Runs the price query off the UI thread using billingService, which must already be set by
     * onServiceConnected; its result only re-enables touch and refreshes the button labels.
     */
    private class SkuDetailsTask extends AsyncTask<Void,Void,Boolean> {

        private final Bundle args;

        SkuDetailsTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // API version 4 with item type "inapp"; args carries the ITEM_ID_LIST built in
                // onServiceConnected. A RESPONSE_CODE of 0 is the billing API's success code, and
                // the details list is read only in that case.
                skuDetails = billingService.getSkuDetails(4, getPackageName(), "inapp", args);
                int code = skuDetails.getInt("RESPONSE_CODE");
                if (code == 0) {
                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (int i = 0; i < responseList.size(); i++) {
                        JSONObject json = new JSONObject((String) responseList.get(i));
                        String price = json.getString("price");
                        String skuName = json.getString("productId");
                        // Matching ignores case, so productId "selnozo.rummy2" sets prices[2].
                        // Products not in skus are ignored.
                        for (int j = 0; j < skus.length; j++) {
                            if (skuName.equalsIgnoreCase(skus[j])) {
                                prices[j] = price;
                            }
                        }
                    }
                }
                // Returns true even when the response code is non-zero; only a thrown exception,
                // such as a null billingService or a malformed JSON entry, yields false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * success is not consulted: touch is always restored and the labels always refreshed,
         * falling back to the defaults if the query failed. Without clearFlags, the screen would
         * stay untouchable after onCreate set FLAG_NOT_TOUCHABLE.
         */
        protected void showPrices(Boolean success) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // prices and buyButtons both have 5 entries. buyButtons is filled in setupPriceButtons
            // during onCreate, before this main-thread callback can run.
            for (int i = 0;i < prices.length;i++) {
                buyButtons[i].setText(prices[i]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showPrices(success);
        }
    }

    /**
     * Decides from the local ad preference flag alone and makes no billing query. When the flag is
     * set, ads are switched off and a confirmation dialog is shown.
     */
    private void restorePurchases() {
        if (Preference.isAdEnabled()) {
            showMessageDialog("Remove Ads Successfully", "Restore");
            Preference.setShowAd(false);
            Preference.setAdEnabled(true);
        } else {
            showMessageDialog("You have not purchased any Pack", "Restore");
        }
    }

    /**
     * Adds amounts[index] to the saved chip balance, then switches ads off for indices 0, 1 and 4;
     * packs 2 and 3 only add chips. An index outside 0 to 4 throws from the amounts lookup.
     */
    private void grantCoins(int index) {
        Preference.setChips(Preference.getChips() + this.amounts[index]);
        switch (index) {
            case 0:
                Preference.setShowAd(false);
                break;
            case 1:
                Preference.setShowAd(false);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                Preference.setShowAd(false);
                break;
        }
    }

    /**
     * Any informational dialog already open is dismissed and replaced, so at most one is tracked
     * in dialog; it is separate from errorDialog.
     */
    private void showMessageDialog(String message, String title) {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this,R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView dialogTitle = dialog.findViewById(R.id.tvtitle);
        dialogTitle.setTypeface(appSettings.typeface);

        // Concatenating with "" turns a null title into the text "null" instead of failing.
        dialogTitle.setText(title + "");

        TextView dialogContent = dialog.findViewById(R.id.tvmessage);
        dialogContent.setTypeface(appSettings.typeface);

        Button yes = dialog.findViewById(R.id.button1);
        yes.setTypeface(appSettings.typeface);
        yes.setText("OK");
        Button no = dialog.findViewById(R.id.button2);
        // Only one OK button is offered; the second button in the shared layout is hidden.
        no.setVisibility(View.GONE);

        dialogContent.setText("" + message);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SoundManager.playButtonClick();
            }
        });
        // System UI syncing is skipped while finishing, but show is still called.
        if (!isFinishing())
            syncDialogSystemUi(dialog);
        dialog.show();
    }

    private void initViews() {
        this.coinBoxes[0] = findViewById(R.id.coinbox1);
        this.coinTitle1 = findViewById(R.id.coinboxtitle1);
        this.coinBoxes[1] = findViewById(R.id.coinbox2);
        this.coinTitle2 = findViewById(R.id.coinboxtitle2);
        this.coinBoxes[2] = findViewById(R.id.coinbox3);
        this.coinTitle3 = findViewById(R.id.coinboxtitle3);
        this.coinBoxes[3] = findViewById(R.id.coinbox4);
        this.coinTitle4 = findViewById(R.id.coinboxtitle4);
        this.coinBoxes[4] = findViewById(R.id.coinbox5);
        this.coinTitle5 = findViewById(R.id.coinboxtitle5);
        this.coinBoxes[5] = findViewById(R.id.coinbox6);
        this.restoreButton = findViewById(R.id.restorebtn);
        this.restoreText = findViewById(R.id.restoretxt);
        this.coinBoxes[5].setOnClickListener(this);
        this.coinTitle1.setText("" + this.appSettings.numberFormat.format(this.amounts[0]));
        this.coinTitle2.setText("" +this.appSettings.numberFormat.format(this.amounts[1]));
        this.coinTitle3.setText("" +this.appSettings.numberFormat.format(this.amounts[2]));
        this.coinTitle4.setText("" +this.appSettings.numberFormat.format(this.amounts[3]));
        this.coinTitle5.setText("" +this.appSettings.numberFormat.format(this.amounts[4]));
        this.coinTitle5.setVisibility(View.GONE);

        this.coinTitle1.setTypeface(appSettings.typeface);
        this.coinTitle2.setTypeface(appSettings.typeface);
        this.coinTitle3.setTypeface(appSettings.typeface);
        this.coinTitle4.setTypeface(appSettings.typeface);
        this.coinTitle5.setTypeface(appSettings.typeface);
        this.restoreText.setTypeface(appSettings.typeface);
    }

    /**
     * The task is kept in skuTask so onDestroy can cancel it.
     */
    private void queryInventory(Bundle query) {
        this.skuTask = new SkuDetailsTask(query);
        this.skuTask.execute(new Void[0]);
    }

    /**
     * Sets the dialog window to not focusable, copies the activity's current system UI visibility
     * flags onto the dialog's decor view, then restores focusability. This gives the dialog the
     * same system bar state as the activity. Callers run it before show.
     */
    private void syncDialogSystemUi(Dialog dialog) {
        dialog.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow()
                .getDecorView()
                .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Creates the helper with the app's public key string and verbose logging. Setup is
     * asynchronous; the inventory query is chained in its callback. Any exception from
     * construction or startSetup is only printed, so billingHelper may still be set even though
     * setup did not start.
     */
    private void setupBilling() {
        try {
            this.billingHelper = new IabHelper(this,
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr6n2Xz/IPu4lA15iMSu3BPa1zMTZYAJrydqHpuDthC261lrMXANl8TFhymXcT233jR5i/Yl+i1Rr2hm9avL9J8PXRLJGu6ljHEbrBvPCGWc1AGFE567B6zL47ttfzTRlq81p8VaQjlXETseCLzwUxWjoRwRvAczxOODPly6n3JBq47UdHbK8b9L88+TI0bQqj0yvYTfmCAxVvIRICAMJgLuEHedUvHYyxnH51uW6mNgOfI2Mb4Jr/EyQpM711Rhd8229rheq+yklbH7Qxs9ovE+2EMdnQ2wt1qEyOCGWAcT0ePx0Ib324c6R17F7LNOYcg5qEX3FwBqieMoDScxKlQIDAQAB"
            );
            this.billingHelper.enableDebugLogging(true);
            this.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        showPurchaseResult(getResources().getString(R.string.Problem_setting_up_inapp_billing) + ": " + result,
                                false);
                    }
                    // The inventory query runs even after a failed setup; if it throws, a second
                    // failure dialog replaces the first.
                    try {
                        billingHelper.queryInventoryAsync(
                                inventoryListener);
                    } catch (Exception e) {
                        showPurchaseResult(getResources().getString(R.string.Problem_setting_up_inapp_billing),
                                false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A raw binding separate from IabHelper, used only for the price lookup. billingService is
     * cleared on disconnect, which also makes onDestroy skip unbinding.
     */
    private void bindBillingService() {
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                // Ids are lower-cased here, and the response is matched back to skus ignoring
                // case.
                ArrayList skuList = new ArrayList();
                for (String sku : skus) {
                    skuList.add(sku.toLowerCase());
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skuList);
                queryInventory(query);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };
        // Binding a service intent needs an explicit package on newer Android versions, so the
        // intent is pinned to the store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Needs initViews to have filled coinBoxes first. It also fills buyButtons, which
     * SkuDetailsTask and onClick read later.
     */
    private void setupPriceButtons() {
        ImageView[] boxes = this.coinBoxes;
        int count = boxes.length;
        int index = 0;
        while (index < count) {
            boxes[index].setOnClickListener(this);
            ++index;
        }

        restoreButton.setTypeface(this.appSettings.typeface, Typeface.BOLD);

        int m = 0;
        // The bound of 5 matches the length of buyButtonIds, buyButtons and prices.
        while (m < 5) {
            this.buyButtons[m] = this.findViewById(this.buyButtonIds[m]);
            this.buyButtons[m].setText("" + this.prices[m]);
            this.buyButtons[m].setTypeface(this.appSettings.typeface, Typeface.BOLD);
            this.buyButtons[m].setOnClickListener(this);
            ++m;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles the result of launchPurchaseFlow after onActivityResult passes it to billingHelper.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
                // An already-owned response sets the ad flag whichever sku was requested, and the
                // dialog tells the user to use restore.
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    Preference.setAdEnabled(true);
                    showPurchaseResult("You have Already purchase this package\nPlease Press restore button", true);
                } else {
                    showPurchaseResult(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack), false);
                }
            } else {
                // The purchased sku is matched ignoring case; a match credits chips and shows the
                // purchase dialog before any consume starts.
                for (int i = 0;i < skus.length;i++) {
                    if (info.getSku().equalsIgnoreCase(skus[i])) {
                        recordPurchase(i);
                        // the remove-ads pack (index 4) is not consumed
                        if (i != 4) {
                            try {
                                // Consuming lets the same chip pack be bought again; errors are
                                // only printed and the chips stay credited.
                                billingHelper.consumeAsync(info, consumeListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * Runs after IabHelper setup. It checks skus in order and, at the first owned one, consumes it
     * unless it is remove-ads, then returns; at most one purchase is handled per query, and no
     * chips are credited here.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {

                if (result.isFailure()) {
                    showPurchaseResult(getResources().getString(R.string.Failed_to_query_inventory) + ": " + result, false);
                    return;
                }

                for (String sku : skus) {
                    if (inventory.hasPurchase(sku)) {
                        if (!sku.equals(skus[4]))
                            billingHelper.consumeAsync(inventory.getPurchase(sku), consumeListener);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The helper returns true for results of its own purchase flow (request code 10001); other
     * results go to the superclass. When billingHelper is null, the method returns without calling
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.billingHelper == null) return;
        if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same exit path and close animation as the close button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.closefromright);
    }

    /**
     * Kept apart from dialog so the two can be replaced and closed independently; onDestroy
     * cancels this one.
     */
    private Dialog errorDialog;

    /**
     * The message argument is not displayed; the title and body come only from alreadyPurchased.
     * When it is true, the ad flag is also set, as in purchaseListener.
     */
    void showPurchaseResult(String message, final boolean alreadyPurchased) {
        try {

            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        errorDialog = new Dialog(this,R.style.Theme_Transparent);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.dialog);
        TextView dialogTitle = errorDialog.findViewById(R.id.tvtitle);
        dialogTitle.setTypeface(appSettings.typeface);


        TextView dialogContent = errorDialog.findViewById(R.id.tvmessage);
        dialogContent.setTypeface(appSettings.typeface);

        Button yes = errorDialog.findViewById(R.id.button1);
        yes.setTypeface(appSettings.typeface);
        yes.setBackgroundResource(R.drawable.yesbtn);
        yes.setText("OK");

        Button no = errorDialog.findViewById(R.id.button2);
        no.setTypeface(appSettings.typeface);
        no.setBackgroundResource(R.drawable.yesbtn);
        no.setVisibility(View.GONE);
        if (!alreadyPurchased) {
            dialogTitle.setText("Purchase Failed");
            dialogContent.setText(this.getString(R.string.purchased_failed_msg));
        } else {
            dialogTitle.setText("Already Purchase");
            dialogContent.setText(this.getString(R.string.already_purchased_msg));
            Preference.setAdEnabled(true);
        }

        // Both branches set the same text, and this button is hidden anyway.
        if (!alreadyPurchased) {
            no.setText("OK");
        } else {
            no.setText("OK");
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alreadyPurchased) {
                    SoundManager.playButtonClick();
                    errorDialog.dismiss();
                } else {
                    SoundManager.playButtonClick();
                    errorDialog.dismiss();
                }
            }
        });

        // Unlike showMessageDialog, nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            syncDialogSystemUi(errorDialog);
            if (errorDialog != null && !errorDialog.isShowing())
                errorDialog.show();
        }
    }

    /**
     * The close button is checked first. Otherwise the tapped view is mapped to an index, so box i
     * and buy button i act the same; buyButtons has 5 entries, so index 5 is reachable only
     * through its box.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            SoundManager.playButtonClick();
            closeButton.startAnimation(buttonAnim);
            finish();
            overridePendingTransition(R.anim.none, R.anim.closefromright);
            return;
        }

        for (int i = 0; i < this.coinBoxes.length; i++) {
            if (v == this.coinBoxes[i] || (i < this.buyButtons.length && v == this.buyButtons[i])) {
                SoundManager.playButtonClick();
                try {
                    // The sixth box restores instead of buying, and needs a connection.
                    if (v == this.coinBoxes[5]) {
                        if (Preference.isInternetConnected())
                            restorePurchases();
                        else
                            showMessageDialog(getString(R.string.No_Internet_Msg), getString(R.string.No_Internet_title));
                    } else {
                        // With the ad flag set, only remove-ads (index 4) is blocked with the
                        // already-purchased dialog; for example, tapping buy button 2 still
                        // launches skus[2].
                        if (Preference.isAdEnabled()) {
                            if (i == 4) {
                                if (Preference.isInternetConnected())
                                    showPurchaseResult("You have Already purchase this package" + "\nPlease Press restore button", true);
                                else
                                    showMessageDialog(getString(R.string.No_Internet_Msg), getString(R.string.No_Internet_title));
                            } else {
                                if (Preference.isInternetConnected()) {
                                    // Nothing happens when billingHelper is null, as it is after
                                    // an offline start. Request code 10001 comes back through
                                    // onActivityResult.
                                    if (billingHelper != null && purchaseListener != null && this.skus[i].length() > 0)
                                        this.billingHelper.launchPurchaseFlow(this, this.skus[i], 10001, this.purchaseListener);
                                } else {
                                    showMessageDialog(getString(R.string.No_Internet_Msg), getString(R.string.No_Internet_title));
                                }
                            }
                        } else {
                            if (Preference.isInternetConnected()) {
                                if (billingHelper != null && purchaseListener != null && this.skus[i].length() > 0)
                                    this.billingHelper.launchPurchaseFlow(this, this.skus[i], 10001, this.purchaseListener);
                            } else {
                                showMessageDialog(getString(R.string.No_Internet_Msg), getString(R.string.No_Internet_title));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the first matching index.
                return;
            }
        }
    }

    /**
     * Views are found before billing starts. Billing runs only when online and no helper exists
     * yet. setupPriceButtons runs last, but still before any main-thread billing callback, so
     * buyButtons are ready when prices arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store);
        this.freeChipAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.freechipanim);
        this.buttonAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.buttonclick);

        this.coinTitle = this.findViewById(R.id.cointitle);
        this.coinTitle.setTypeface(appSettings.typeface);

        this.closeButton = this.findViewById(R.id.closebtn);
        this.closeButton.setOnClickListener(this);
        initViews();
        try{
            if (this.billingHelper == null) {
                if(Preference.isInternetConnected()) {
                    // Touch stays blocked until SkuDetailsTask finishes; only showPrices clears
                    // this flag. When offline, the flag is never set and the default prices
                    // remain.
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    this.bindBillingService();
                    setupBilling();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        this.setupPriceButtons();
    }

    /**
     * Releases billing in order: dispose the helper, cancel the price task, and unbind only if the
     * service is still connected. Then it closes the failure dialog and clears the close button
     * background; each risky step is wrapped so one failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (this.billingHelper != null)
                this.billingHelper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.skuTask != null)
            this.skuTask.cancel(true);
        if (this.billingService != null) {
            this.unbindService(this.serviceConnection);
        }
        this.billingHelper = null;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.closeButton.setBackgroundResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Points the shared helper at this activity so its dialogs, such as the one from
     * recordPurchase, attach to the visible screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appSettings.context = this;
        appSettings.activity = this;
    }

    /**
     * Credits first, then shows the shared purchase dialog with the formatted amount; for index 4
     * the amount shown is the formatted 0.
     */
    public void recordPurchase(int index) {
        grantCoins(index);
        appSettings.showPurchaseDialog(appSettings.numberFormat.format(amounts[index]),index);
    }
}
