/*
 * Runs the driver's screen for an order at the store. It lists each ordered item and add-on with
 * its price, keeps a running total, and lets the driver edit custom-item prices or remove rows.
 * Sliding a seek bar submits the edited order. The appointment object comes from the launching
 * intent, and the rows, total and request payload are all built from it. Price edits and removals
 * write back into that object and into the shared `total` field, so display and payload stay in
 * step. A per-second timer counts seconds across pauses by storing the pause time and count in
 * `SessionManager` in `onPause` and restoring them in `onResume`. A push receiver is live only
 * between `onResume` and `onPause`.
 */
package com.melrarel.driver.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.GcmBroadcastReceiver;
import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.pojos.AptDtlsDataItems;
import com.melrarel.driver.pojos.AptDtlsDataItemsAddOns;
import com.melrarel.driver.utility.BaseActivity;
import com.melrarel.driver.utility.HttpJsonRequest;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row inflation and price edit adds to or subtracts from one `total` field. The remove
 * dialog zeroes it and rebuilds all rows, so row code must only ever add its own share to it.
 */
public class ReachedStore extends BaseActivity {
    private Typeface openSansRegular;
    private MyAlertDialogs myAlertDialogs;
    private Activity mActivity;
    private SessionManager sessionMgr;
    private InputMethodManager inputMethodManager;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    private RelativeLayout rlAbarCancelArvdAShop;
    private TextView tvAbarTitleArvdAtShop;
    private RelativeLayout rlSvChildArvdAtShop;
    private TextView tvCstmrNameArvdAtShop, tvJobIdArvdAtShop, tvTimerArvdAtShop;
    private TextView tvItemTitleArvdAtShop, tvPriceTitleArvdAtShop, tvTotalTitleArvdAtShop, tvTotalPriceArvdAtShop;
    private ImageView ivCallArvdAtShop;
    private TextView tvNotes;
    private TextView tvChargeCustomer;
    private LayoutInflater inflater;
    private LinearLayout llCatList;
    private SeekBar seekBarChargeCustomer;
    /**
     * Sum of every shown line price, in dollars. It is sent unchanged as `ent_amount`, so any
     * change to a row's price must adjust it in place.
     */
    private double total = 0;
    /**
     * Wall-clock millis at the last pause, as read back from the session; the value "-1" means no
     * pause time was stored.
     */
    private String timeAtActPausedArvdAtShop = "";
    /**
     * Seconds counted on this screen. It is shown by the timer and saved to the session on pause.
     */
    private int timeConsumedShopToDeliver = 0;
    /**
     * Checked on each timer tick. `onPause` sets it false and the resume path sets it true before
     * restarting the timer.
     */
    private boolean isToRunTimerArvdAtShop = true;
    /**
     * One handler for all timer posts, so `onPause` can drop every pending tick with a single
     * `removeCallbacksAndMessages` call.
     */
    private final Handler handlerArvdAtShop = new Handler();
    private boolean isToDeltItem =false;

    // ============================================================================================
    // Code related to Mashmallow permissions
    private final int REQUEST_CODE_CALL_PERMISSION = 789;
    private ArrayList<PermissionsChecker.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Shared, mutable order data. Row listeners and the remove dialog change its item list and
     * prices directly, and `updateEditedOrderList` serializes its current state.
     */
    private AppointmentDtlsData aptDtlsDataArvdAtShop;
    /**
     * Set only when the call icon is tapped; the permission callback places a direct call only
     * when this is non-null.
     */
    private Intent dialIntent;

    //-----------------------------Overridden Methods------------------------------------------------
    // ============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reached_store);

        // Throws if the intent has no extras. This must run before `initializeViews`, because
        // nearly every view setup step reads this object.
        aptDtlsDataArvdAtShop = (AppointmentDtlsData) getIntent().getExtras().getSerializable("appointmentDetails");

        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        myAlertDialogs = MyAlertDialogs.getInstance();
        mActivity = this;
        sessionMgr = new SessionManager(this);

        // ================================================================================================
        // Receiver for push messages; registered in onResume.
        filter = new IntentFilter();
        // Only broadcasts carrying exactly this action string reach the receiver below.
        filter.addAction("com.embed.anddroidpush.push.cancel");
        receiver = new GcmBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getExtras();
                String action = bundle.getString("action");

                // Only the action values "10" and "4" are handled. Both show the payload text
                // through `adFinishCrntActivity`; any other value is ignored.
                if ("10".equals(action) || "4".equals(action)) {
                    String message = bundle.getString("payload");
                    myAlertDialogs.adFinishCrntActivity(ReachedStore.this, getResources().getString(R.string.messagetitle), message);
                }

            }
        };

        // ================================================================================================

        initializeViews();
    }

    /**
     * Order matters here: every view, including `llCatList`, is looked up before
     * `setValuesToViews` fills them and adds item rows to the list.
     */
    private void initializeViews() {
        rlAbarCancelArvdAShop = (RelativeLayout) findViewById(R.id.rlAbarCancelArvdAShop);
        rlAbarCancelArvdAShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The abort flow gets only the booking id, customer email and appointment date
                // from the order.
                AbortOrderADAndApi aborOrderADAndApi = new AbortOrderADAndApi(ReachedStore.this, aptDtlsDataArvdAtShop.getBid(), aptDtlsDataArvdAtShop.getEmail(), aptDtlsDataArvdAtShop.getApptDt());
                aborOrderADAndApi.showAlertDialogCancelApt();
            }
        });

        tvAbarTitleArvdAtShop = (TextView) findViewById(R.id.tvAbarTitleArvdAtShop);
        tvAbarTitleArvdAtShop.setTypeface(openSansRegular);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        rlSvChildArvdAtShop = (RelativeLayout) findViewById(R.id.rlSvChildArvdAtShop);
        rlSvChildArvdAtShop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                // Masking strips the pointer-index bits so multi-touch events still match the
                // plain action constants.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clearing focus on finger lift also fires the price field's focus
                        // listener, which commits a typed price into the total.
                        if (mActivity.getCurrentFocus() != null) {
                            /** Below function is used to clear the focus of editable field if screen is touched
                             *  so that keyboard disappers .
                             */
                            View view = mActivity.getCurrentFocus();
                            view.clearFocus();
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;
                    default:
                        // Down, move and up are consumed; any other action, such as cancel,
                        // returns false and passes on.
                        return false;
                }
                return true;
            }
        });

        tvCstmrNameArvdAtShop = (TextView) findViewById(R.id.tvCstmrNameArvdAtShop);
        tvCstmrNameArvdAtShop.setTypeface(openSansRegular);

        tvJobIdArvdAtShop = (TextView) findViewById(R.id.tvJobIdArvdAtShop);
        tvJobIdArvdAtShop.setTypeface(openSansRegular);

        tvTimerArvdAtShop = (TextView) findViewById(R.id.tvTimerArvdAtShop);
        tvTimerArvdAtShop.setTypeface(openSansRegular);

        tvItemTitleArvdAtShop = (TextView) findViewById(R.id.tvItemTitleArvdAtShop);
        tvItemTitleArvdAtShop.setTypeface(openSansRegular);

        tvPriceTitleArvdAtShop = (TextView) findViewById(R.id.tvPriceTitleArvdAtShop);
        tvPriceTitleArvdAtShop.setTypeface(openSansRegular);

        tvTotalTitleArvdAtShop = (TextView) findViewById(R.id.tvTotalTitleArvdAtShop);
        tvTotalTitleArvdAtShop.setTypeface(openSansRegular);

        tvTotalPriceArvdAtShop = (TextView) findViewById(R.id.tvTotalPriceArvdAtShop);
        tvTotalPriceArvdAtShop.setTypeface(openSansRegular);

        ivCallArvdAtShop = (ImageView) findViewById(R.id.ivCallArvdAtShop);
        ivCallArvdAtShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `ACTION_DIAL` only opens the dialer with the number filled in and needs no call
                // permission. A direct `ACTION_CALL` is started only from the permission callback.
                dialIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + aptDtlsDataArvdAtShop.getMobile()));
                startActivity(dialIntent);
            }
        });

        tvNotes = (TextView) findViewById(R.id.tvNotes);
        tvNotes.setTypeface(openSansRegular);

        tvChargeCustomer = (TextView) findViewById(R.id.tvChargeCustomer);
        tvChargeCustomer.setTypeface(openSansRegular);

        // Every item row is appended to this container, and confirming a removal clears it
        // entirely before rows are rebuilt.
        llCatList = (LinearLayout) findViewById(R.id.llMainItemsListArvdAtShop);

        // Changing the values of views according to API response
        setValuesToViews();

        // Init the Seekbar Listener
        initSeekBar();

    }

    private void setValuesToViews() {
        tvCstmrNameArvdAtShop.setText(aptDtlsDataArvdAtShop.getfName());
        tvJobIdArvdAtShop.setText(getResources().getString(R.string.bookingID) + ": " + aptDtlsDataArvdAtShop.getBid());

        tvPriceTitleArvdAtShop.setText(getResources().getString(R.string.PRICE) + "($ )");

        // Notes are shown only when they are non-null and not blank after trimming; otherwise the
        // view keeps its layout visibility.
        if (aptDtlsDataArvdAtShop.getNotes() != null && !"".equals(aptDtlsDataArvdAtShop.getNotes().trim())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(aptDtlsDataArvdAtShop.getNotes().trim());
            tvNotes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.auto_scroll_horizontal));
        }

        // The button label depends only on whether the pay type equals the card constant; every
        // other pay type gets the pay-for-order text.
        if (VariableConstants.PAY_TYPE_CARD.equals(aptDtlsDataArvdAtShop.getPayType())) {
            tvChargeCustomer.setText(getResources().getString(R.string.chargeCustomer));
        } else {
            tvChargeCustomer.setText(getResources().getString(R.string.payForOrder));
        }

        initializeItemValues();
    }

    /**
     * A portion price of "" or "NA" marks an item with no fixed price, which gets an editable row;
     * any other value gets a fixed row. For example, items priced "5.00" and "NA" yield a fixed
     * row and then an editable one. Each row adds to `total` without resetting it, so callers must
     * zero `total` before a rebuild.
     */
    private void initializeItemValues() {
        if (aptDtlsDataArvdAtShop.getItems().size() > 0) {
            for (int i = 0; i < aptDtlsDataArvdAtShop.getItems().size(); i++) {
                // The inflater is stored in a field because the row builders and `addAddons` read
                // it instead of taking it as a parameter.
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                if (!"".equals(aptDtlsDataArvdAtShop.getItems().get(i).getPortionPrice()) && !"NA".equals(aptDtlsDataArvdAtShop.getItems().get(i).getPortionPrice())) {
                    addView4NonCustomOrder(i);
                }
                else {
                    addView4CustomOrders(i);
                }
            }
        }
    }

    /**
     * Builds an editable price row seeded from the item's new portion price. `parseDouble` throws
     * if that value is not numeric. The focus listener keeps `total` and the stored price in step
     * with what is typed.
     */
    private void addView4CustomOrders(final int catPos) {
        final View mainCatEt = inflater.inflate(R.layout.order_purchase_main_cat_et_cell, null);
        final TextView tvNameMainCatEt = (TextView) mainCatEt.findViewById(R.id.tvNameMainCatEt);
        final EditText etPriceMainCatEt = (EditText) mainCatEt.findViewById(R.id.etPriceMainCatEt);
        TextView tvDeltMainCatEt = (TextView) mainCatEt.findViewById(R.id.tvDeltMainCatEt);

        Log.i("ReachedStore", " initializeItemValues cstmOrdr item: " + aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName());

        tvNameMainCatEt.setText(aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName());
        etPriceMainCatEt.setText(Utility.getFormattedPrice(aptDtlsDataArvdAtShop.getItems().get(catPos).getNewPortionPrice()));

        // Example: with `total` at 12.00 and a seeded price of "3.50", `total` becomes 15.5 and is
        // shown formatted.
        total = total + Double.parseDouble(aptDtlsDataArvdAtShop.getItems().get(catPos).getNewPortionPrice());
        tvTotalPriceArvdAtShop.setText("$ " + Utility.getFormattedPrice(String.valueOf(total)));

        Log.i("ReachedStore", " initializeItemValues addTextChangedListener tempPrice: " + total);

        etPriceMainCatEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Only losing focus commits a price; gaining focus does nothing.
                if (!etPriceMainCatEt.hasFocus()){

                    // Empty text, ".", ".00" and "NA" all count as no price. The old price is
                    // subtracted and nothing added, and "0.00" is stored, which `validatePrice`
                    // then rejects.
                    if (!"".equals(etPriceMainCatEt.getText().toString().trim()) && !".".equals(etPriceMainCatEt.getText().toString().trim()) && !".00".equals(etPriceMainCatEt.getText().toString().trim()) && !"NA".equals(etPriceMainCatEt.getText().toString().trim())) {

                        // Swapping prices: the stored old price comes out, then the typed one goes
                        // in. For example, stored "3.50" and typed "4" take `total` from 15.5 to
                        // 16.0.
                        total = total - Double.parseDouble(aptDtlsDataArvdAtShop.getItems().get(catPos).getNewPortionPrice());
                        etPriceMainCatEt.setText(Utility.getFormattedPrice(etPriceMainCatEt.getText().toString().trim()));
                        total = total + Double.parseDouble(etPriceMainCatEt.getText().toString());
                        tvTotalPriceArvdAtShop.setText("$ " + Utility.getFormattedPrice(String.valueOf(total)));
                        aptDtlsDataArvdAtShop.getItems().get(catPos).setNewPortionPrice(Utility.getFormattedPrice(etPriceMainCatEt.getText().toString().trim()));
                    }
                    else {
                        total = total - Double.parseDouble(aptDtlsDataArvdAtShop.getItems().get(catPos).getNewPortionPrice());
                        etPriceMainCatEt.setText(Utility.getFormattedPrice(etPriceMainCatEt.getText().toString().trim()));
                        tvTotalPriceArvdAtShop.setText("$ " + Utility.getFormattedPrice(String.valueOf(total)));
                        aptDtlsDataArvdAtShop.getItems().get(catPos).setNewPortionPrice("0.00");
                    }
                }

            }
        });

        tvDeltMainCatEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String str = getResources().getString(R.string.sureToRemove) + " " + aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName();
                // The row's parent is `llCatList`, so confirming clears every row. `catPos` is the
                // item index at the time this row was built.
                showADialogRemoveItem(str,(ViewGroup)mainCatEt.getParent(),true,catPos,0);
            }
        });

        llCatList.addView(mainCatEt);
    }

    /**
     * Builds a fixed-price row in which the line price is quantity times portion price, adds it to
     * `total`, and then appends any add-on rows using the same quantity.
     */
    private void addView4NonCustomOrder(final int catPos) {
        final View mainCat = inflater.inflate(R.layout.order_purchase_main_cat_tv_cell, null);
        TextView tvNameMainCat = (TextView) mainCat.findViewById(R.id.tvNameMainCat);
        TextView tvPriceMainCat = (TextView) mainCat.findViewById(R.id.tvPriceMainCat);
        TextView tvDeltMainCat = (TextView) mainCat.findViewById(R.id.tvDeltMainCat);

        Log.i("ReachedStore", " initializeItemValues not cstmOrdr item: " + aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName());

        int qty =1;
        // A blank quantity counts as 1; any other text must parse as an integer or `parseInt`
        // throws.
        if(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionQuantity().trim() != null && "".equals(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionQuantity().trim())){
            qty =1;
        }else {
            qty = Integer.parseInt(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionQuantity().trim());
        }

        // When the portion title matches the item name it is not repeated; otherwise it goes on a
        // second line in parentheses.
        if (aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName().trim().equals(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionTitle().trim())) {

            tvNameMainCat.setText(aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName() + " " + qty + "X" + Utility.getFormattedPrice(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionPrice()));

        } else {

            tvNameMainCat.setText(aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName() + " " + qty + "X" + Utility.getFormattedPrice(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionPrice()) + "\n" + "( " + aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionTitle() + " )");
        }

        // Example: a quantity of 2 at portion price "4.25" gives 8.5, shown formatted.
        double catPrice = qty * Double.parseDouble(aptDtlsDataArvdAtShop.getItems().get(catPos).getPortionPrice());

        tvPriceMainCat.setText(Utility.getFormattedPrice(String.valueOf(catPrice)));

        Log.i("ReachedStore", " total1 = " + total);
        Log.i("ReachedStore", " catPrice  = " + catPrice);

        total = total + catPrice;

        Log.i("ReachedStore", " total2 = " + total);

        tvTotalPriceArvdAtShop.setText("$ " + Utility.getFormattedPrice(String.valueOf(total)));

        tvDeltMainCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = getResources().getString(R.string.sureToRemove) + " " + aptDtlsDataArvdAtShop.getItems().get(catPos).getItemName();
                showADialogRemoveItem(str,(ViewGroup)mainCat.getParent(),true,catPos,0);
            }
        });

        llCatList.addView(mainCat);

        // Add-ons are multiplied by the parent item's quantity.
        if (aptDtlsDataArvdAtShop != null && aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().size() > 0) {
            addAddons(mainCat,catPos,qty);
        }

    }

    /**
     * Each add-on gets its own row inside the parent row's sub-list. Its price is the quantity
     * times the add-on price and is added to `total`.
     */
    private void addAddons(final View mainCat, final int catPos,int qty) {
        LinearLayout llSubCatList = (LinearLayout) mainCat.findViewById(R.id.llSubCatList);
        for (int j = 0; j < aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().size(); j++) {

            // A per-iteration final copy of `j`, so each delete listener keeps its own add-on
            // index.
            final int subCatPOs =j;

            View subCat = inflater.inflate(R.layout.order_purchase_sub_cat_cell, null);

            TextView tvNameSubCat = (TextView) subCat.findViewById(R.id.tvNameSubCat);
            tvNameSubCat.setText(aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().get(subCatPOs).getTitle() + " " + qty + "X" + Utility.getFormattedPrice(aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().get(subCatPOs).getPrice()));

            // Example: a quantity of 2 and an add-on price of "0.75" add 1.5 to `total`.
            double subCatPrice = qty * Double.parseDouble(aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().get(subCatPOs).getPrice());

            TextView tvPriceSubCat = (TextView) subCat.findViewById(R.id.tvPriceSubCat);
            tvPriceSubCat.setText(Utility.getFormattedPrice(String.valueOf(subCatPrice)));

            Log.i("ReachedStore", " subCatPrice  = " + subCatPrice);

            total = total + subCatPrice;
            tvTotalPriceArvdAtShop.setText("$ " + Utility.getFormattedPrice(String.valueOf(total)));

            TextView tvDeltSubCat = (TextView) subCat.findViewById(R.id.tvDeltSubCat);
            tvDeltSubCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String str = getResources().getString(R.string.sureToRemove) + " " + aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().get(subCatPOs).getTitle();
                    // Passing false tells the dialog to remove add-on `subCatPOs` of item `catPos`
                    // instead of the whole item.
                    showADialogRemoveItem(str,(ViewGroup)mainCat.getParent(),false,catPos,subCatPOs);
                }
            });

            llSubCatList.addView(subCat);
        }
    }

    /**
     * Acts as a slide-to-confirm control: only the release position matters, and the other
     * callbacks are empty.
     */
    private void initSeekBar() {
        seekBarChargeCustomer = (SeekBar) findViewById(R.id.seekBarChargeCustomer);

        seekBarChargeCustomer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing above 75 confirms; for example, 80 locks at 100 and proceeds, while 60
                // snaps back to 0.
                if(seekBar.getProgress()>75 ){

                    // This line is to lock the seekbar
                    seekBar.setProgress(100);

                    if (validatePrice()) {

                        // Network is checked here so the slider can be reset on failure.
                        // `updateEditedOrderList` checks again before sending.
                        if (Utility.isNetworkAvailable(ReachedStore.this)) {

                            //Hit API here
                            updateEditedOrderList();

                        } else {
                            // Back the progress to initial state
                            seekBar.setProgress(0);

                            myAlertDialogs.adNotificationAlert(ReachedStore.this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
                        }
                    }else {
                        // Back the progress to initial state
                        seekBar.setProgress(0);
                    }
                }else {
                    seekBar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (receiver != null) {
            registerReceiver(receiver, filter);
        }

        // The arrival flag is one-shot: it is cleared here, so every later resume takes the
        // restore branch instead.
        if(sessionMgr.getIsArvdAtShop()){
            sessionMgr.setIsArvdAtShop(false);
            timerArvdAtShop();
        }else {

            if (sessionMgr.getElapsedTimeShopToDeliver() >= 0) {

                timeAtActPausedArvdAtShop = sessionMgr.getTimeAtActPausedArvdAtShop();

                if (!"-1".equals(timeAtActPausedArvdAtShop)) {

                    long timeAtActPaused_tempArvdAtShop = Long.parseLong(timeAtActPausedArvdAtShop);
                    // Example: paused at 1,000,000 ms and resumed at 1,045,400 ms with 120 seconds
                    // stored gives 45.4 seconds, which rounds to 45, for 165 in total.
                    long timeWhileActPausedArvdAtShop = System.currentTimeMillis() - timeAtActPaused_tempArvdAtShop;

                    Utility.printLog("ReachedStore TIME ELAPSED EQUALS" + timeWhileActPausedArvdAtShop);
                    Log.i("ReachedStore ", "TIME ELAPSED EQUALS " + timeWhileActPausedArvdAtShop);

                    timeConsumedShopToDeliver = sessionMgr.getElapsedTimeShopToDeliver();
                    timeConsumedShopToDeliver = timeConsumedShopToDeliver + Math.round(timeWhileActPausedArvdAtShop / 1000f);
                } else {
                    // No stored pause time, so counting starts from zero.
                    timeConsumedShopToDeliver = 0;
                }

            } else {
                timeConsumedShopToDeliver = 0;
            }

            // `onPause` cleared the flag; without setting it again here the first tick would stop
            // the timer.
            isToRunTimerArvdAtShop =true;
            timerArvdAtShop();
        }

    }

    /**
     * The outer post waits one second and then posts the ticking runnable with another one-second
     * delay, so the first increment comes about two seconds after the call. Each call starts its
     * own chain, so it must run once per resume. `onPause` removes all callbacks on the shared
     * handler to end the chain.
     */
    private void timerArvdAtShop() {
        // Ticks the timer every second as long as isToRunTimerArvdAtShop is true.
        final Handler handler = handlerArvdAtShop;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Handler handler = handlerArvdAtShop;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // When the flag is false, the chain ends without reposting and stores the
                        // same pause time and count that `onPause` stores.
                        if (isToRunTimerArvdAtShop) {

                            timeConsumedShopToDeliver = timeConsumedShopToDeliver + 1;

                            // `getDurationString` receives the count in seconds.
                            tvTimerArvdAtShop.setText(Utility.getDurationString(timeConsumedShopToDeliver));
                            handler.postDelayed(this, 1000);

                        } else {
                            // When we stop the task we cache the time
                            sessionMgr.setTimeAtActPausedArvdAtShop(String.valueOf(System.currentTimeMillis()));
                            sessionMgr.setElapsedTimeShopToDeliver(timeConsumedShopToDeliver);
                        }
                    }
                }, 1000);
            }
        }, 1000);
    }


    /**
     * Fixed-price items fail when their portion price parses to zero. Custom items fail when their
     * new price is exactly "0.00", the marker set by the focus listener. The first failure shows
     * that item's name in a toast and returns false; an empty list passes.
     */
    private boolean validatePrice() {

        for (int i = 0; i < aptDtlsDataArvdAtShop.getItems().size(); i++) {
            if (!"".equals(aptDtlsDataArvdAtShop.getItems().get(i).getPortionPrice()) && !"NA".equals(aptDtlsDataArvdAtShop.getItems().get(i).getPortionPrice())) {
                if (0 == Double.parseDouble(aptDtlsDataArvdAtShop.getItems().get(i).getPortionPrice())) {

                    Toast.makeText(this, getResources().getString(R.string.plzInputPriceFor)+" "+aptDtlsDataArvdAtShop.getItems().get(i).getItemName(), Toast.LENGTH_LONG).show();
                    return false;
                }
            } else if ("0.00".equals(aptDtlsDataArvdAtShop.getItems().get(i).getNewPortionPrice())) {

                Toast.makeText(this, getResources().getString(R.string.plzInputPriceFor)+" "+aptDtlsDataArvdAtShop.getItems().get(i).getItemName(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one JSON object per item with its add-ons, wraps the array with session, booking and
     * total fields, and posts it. The progress dialog shown here is dismissed in the error
     * branches of the callbacks.
     */
    private void updateEditedOrderList() {

        if (Utility.isNetworkAvailable(this)) {

            {
                MyProgressDialog.showProgressDialog(this,getString(R.string.updatingStatus));
            }

            final JSONArray jsonArray = new JSONArray();
            for (final AptDtlsDataItems aptDtlsDataItem : aptDtlsDataArvdAtShop.getItems()) {

                final JSONObject obj = new JSONObject();
                try {
                    obj.put("ItemId", aptDtlsDataItem.getItemId());
                    obj.put("PrtionId", aptDtlsDataItem.getPrtionId());
                    obj.put("PortionQuantity", aptDtlsDataItem.getPortionQuantity());
                    obj.put("PortionTitle", aptDtlsDataItem.getPortionTitle());
                    obj.put("ItemName", aptDtlsDataItem.getItemName());

                    // This is the same "" or "NA" test that chose the row type: fixed items send
                    // their original price, and custom items send the driver-entered price.
                    if (!"".equals(aptDtlsDataItem.getPortionPrice()) && !"NA".equals(aptDtlsDataItem.getPortionPrice())) {
                        obj.put("PortionPrice", aptDtlsDataItem.getPortionPrice());
                    } else {
                        obj.put("PortionPrice", aptDtlsDataItem.getNewPortionPrice());
                    }

                    final JSONArray jsonSubArray = new JSONArray();
                    // Items without add-ons still send an empty `AddOns` array.
                    if (aptDtlsDataItem.getAddOns().size() > 0) {

                        for (final AptDtlsDataItemsAddOns subItem : aptDtlsDataItem.getAddOns()) {

                            final JSONObject subObj = new JSONObject();
                            subObj.put("id", subItem.getId());
                            subObj.put("Title", subItem.getTitle());
                            subObj.put("Price", subItem.getPrice());
                            subObj.put("addonsStoreId", subItem.getAddonsStoreId());
                            subObj.put("addonsCartId", subItem.getAddonsCartId());
                            jsonSubArray.put(subObj);
                        }
                    }

                    obj.put("AddOns", jsonSubArray);

                    Utility.printLog("ReachedStore updateEditedOrderList jsonObject " + obj);

                } catch (JSONException e) {
                    Utility.printLog("ReachedStore updateEditedOrderList JSONException " + e);
                } catch (Exception exe) {
                    Utility.printLog("ReachedStore updateEditedOrderList Exception " + exe);
                }
                // The object is added even after an exception, carrying whatever fields were set
                // before it.
                jsonArray.put(obj);
            }

            Utility.printLog("ReachedStore updateEditedOrderList jsonObject " + jsonArray);

            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("ent_sess_token", sessionMgr.getSessionToken());
                jsonObj.put("ent_dev_id", sessionMgr.getDeviceId());
                // The booking id is sent as an integer, so it must be numeric text.
                jsonObj.put("ent_appointment_id", Integer.parseInt(aptDtlsDataArvdAtShop.getBid()));
                // The on-screen running total, including every edit and removal made so far.
                jsonObj.put("ent_amount", total);
                jsonObj.put("ent_date_time", Utility.getCurrentGmtTime());
                jsonObj.put("ent_items", jsonArray);

                Utility.printLog("ReachedStore updateEditedOrderList onError JSON DATA jsonObj" + jsonObj);
            } catch (JSONException e) {
                Utility.printLog("ReachedStore updateEditedOrderList onError JSON DATA JSONException" + e);
            }

            // Success passes the raw body to `updateEditedOrderListHandler`; an error resets the
            // slider, closes the dialog and shows the error text.
            HttpJsonRequest.doJsonRequest(ServiceUrls.UPDATE_EDITED_ORDER_URL, jsonObj, new HttpJsonRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("ReachedStore updateEditedOrderList onError JSON DATA result: " + result);

                    updateEditedOrderListHandler(result);
                }

                @Override
                public void onError(String error) {
                    seekBarChargeCustomer.setProgress(0);
                    MyProgressDialog.dismissProgressDialog();
                    Toast.makeText(ReachedStore.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
        }
    }

    /**
     * Only `errFlag` 0 together with `errNum` 120 counts as accepted. That path marks the order
     * picked and calls the status API, whose success callback resets the timer fields and sets the
     * session flags. `errFlag` 1 goes to the shared API error handler, and other values show a
     * generic error. A parse failure or an empty body only closes the dialog and leaves the slider
     * at 100.
     */
    private void updateEditedOrderListHandler(final String rcvdJsonResponse) {
        Utility.printLog("ReachedStore updateEditedOrderListHandler rcvdJsonResponse: " + rcvdJsonResponse);

        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errorNum = jsnResponse.getInt("errNum");
                String errorMsg = jsnResponse.getString("errMsg");
                int errorFlag = jsnResponse.getInt("errFlag");

                if (errorFlag == 0 && errorNum == 120) {

                    // The status is set on the shared object before `UpdateOrderStatus` receives
                    // it, so that call sees the picked status.
                    aptDtlsDataArvdAtShop.setStatus(VariableConstants.ORDER_STATUS_PICKED);
                    new UpdateOrderStatus(this, true, aptDtlsDataArvdAtShop, new UpdateApiResponseNotifier() {
                        @Override
                        public void successResponseNotifier() {
                            // Local timer values are reset only after the status update reports
                            // success.
                            timeAtActPausedArvdAtShop ="0";
                            timeConsumedShopToDeliver =0;
                            sessionMgr.setIsDistanceCalculatorStarted(true);
                            sessionMgr.setIsOrdrPickd(true);
                        }
                    }).updateOrderStatusApi("");

                } else if (errorFlag == 1) {
                    seekBarChargeCustomer.setProgress(0);
                    MyProgressDialog.dismissProgressDialog();
                    Utility.apiErrorResponseHandler(this, errorNum, errorMsg, false);
                }  else {
                    seekBarChargeCustomer.setProgress(0);
                    MyProgressDialog.dismissProgressDialog();
                    Utility.showToastForError(this);
                }
            } catch (Exception e) {
                MyProgressDialog.dismissProgressDialog();
                Utility.printLog("ReachedStore updateAptStatusHandler exception : " + e);
            }
        } else {
            MyProgressDialog.dismissProgressDialog();
            Utility.printLog("ReachedStore  updateAptStatusHandler rcvdJsonResponse == null or empty");
        }
    }

    // Asks before removing an item or one of its add-ons, then rebuilds the list
    public void showADialogRemoveItem(final String aDMsg, final ViewGroup viewGroup, final boolean isToDeltMainCat, final int catPos, final int subCatPos) {

        // The dialog runs on this activity and has explicit cancel and confirm buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.removeItem));
        builder.setMessage(aDMsg);
        builder.setNegativeButton(getResources().getString(R.string.cancelbutton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.dismiss();

                         if(isToDeltMainCat){
                             // Removing by index shifts later items down. Rebuilding every row
                             // below gives each delete listener a fresh, correct index.
                             aptDtlsDataArvdAtShop.getItems().remove(catPos);
                         }else {
                             aptDtlsDataArvdAtShop.getItems().get(catPos).getAddOns().remove(subCatPos);
                         }

                        // `total` must be zeroed because `initializeItemValues` only adds to it.
                        total =0;
                        tvTotalPriceArvdAtShop.setText("$ 0.00");
                        // Custom rows are rebuilt from the stored new price, so a typed price
                        // survives only if its field already lost focus.
                        viewGroup.removeAllViews();
                        initializeItemValues();

                    }
                });



        final AlertDialog alert = builder.create();
        // Back presses and outside touches don't close the dialog; only its two buttons do.
        alert.setCancelable(false);
        alert.show();

        Utility.printLog("ReachedStore showADialogRemoveItem isToDeltItem : " + isToDeltItem);
    }

    // ============================================================================================
    // Code related to Call permission

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Any result other than granted, such as {GRANTED, DENIED}, sets `isDenine` and asks
        // again. When all are granted and the call icon was tapped earlier, a direct `ACTION_CALL`
        // is placed.
        boolean isDenine = false;
        if (requestCode == REQUEST_CODE_CALL_PERMISSION) {

            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) isDenine = true;
            }

            if (isDenine) {
                PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_CALL_PERMISSION);
            } else {
                if (dialIntent != null) {
                    dialIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + aptDtlsDataArvdAtShop.getMobile()));
                    startActivity(dialIntent);
                }
            }
        } else {
            // Other request codes go to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Focus is cleared and the keyboard hidden after the default back handling has run.
        if (mActivity.getCurrentFocus() != null) {
            /** Below function is used to clear the focus of editable field if screen is touched
             *  so that keyboard disappers .
             */
            View view = mActivity.getCurrentFocus();
            view.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiver != null) {
            // This matches the registration in `onResume` under the same null check.
            unregisterReceiver(receiver);
        }
        // The flag is cleared first, so any tick that still runs stops instead of reposting.
        isToRunTimerArvdAtShop = false;
        // The pending tick is dropped and the time cached now, so a resume within a second starts the only chain
        handlerArvdAtShop.removeCallbacksAndMessages(null);
        // The pause time and seconds stored here are read back in `onResume` to add the time spent
        // away.
        sessionMgr.setTimeAtActPausedArvdAtShop(String.valueOf(System.currentTimeMillis()));
        sessionMgr.setElapsedTimeShopToDeliver(timeConsumedShopToDeliver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
