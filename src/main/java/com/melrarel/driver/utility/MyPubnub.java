/*
 * Keeps one process-wide PubNub client for the driver app, built from keys and the driver's email
 * stored in SessionManager, and uses it both to listen and to publish. subscribe() joins the
 * presence and listener channels with presence, and attaches a listener that turns qualifying
 * booking messages into a system notification while the app is in the background;
 * unsubscribePubnub() undoes exactly that. The publish methods build flat string maps from session
 * values and send them through publishOnPubnub to the getPasChannel, server or driver channel. The
 * subscribed flag lives in the session rather than in memory, and stopPubnub() tears down the
 * client and the singleton so the next getInstance() starts over.
 */
package com.melrarel.driver.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melrarel.driver.R;
import com.melrarel.driver.gcm.MyGcmListenerService;
import com.melrarel.driver.home.MainActivity;
import com.melrarel.driver.pojos.PubnubResponse;
import com.google.gson.Gson;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.util.Arrays;
import java.util.HashMap;

public class MyPubnub {

    /**
     * Static, so every MyPubnub instance and both anonymous callbacks share one client;
     * stopPubnub() sets it back to null.
     */
    private static PubNub pubnub;
    private static PNConfiguration pnConfiguration;
    private SessionManager sessionMgr;
    /**
     * Singleton slot; getInstance() fills it and stopPubnub() clears it.
     */
    private static MyPubnub myPubnub = null;
    /**
     * Holds the application context, never an activity, because the booking listener and
     * sendNotification use it long after the calling component may be gone.
     */
    private static Context appContext;
    /**
     * Kept static so unsubscribePubnub() can remove the very same callback object that subscribe()
     * attached.
     */
    private static SubscribeCallback bookingListener;

    /**
     * Builds the instance only on the first call, but replaces appContext on every call, so the
     * most recent caller's application context is the one the listener and notifications use.
     */
    public static MyPubnub getInstance(final Context context) {
        if (myPubnub == null) {
            myPubnub = new MyPubnub(context);
        }
        appContext = context.getApplicationContext();
        return myPubnub;
    }

    private MyPubnub(final Context context) {
        // The session must exist before initPubNub(), because the configuration reads keys and the
        // email from it.
        sessionMgr = new SessionManager(context);
        initPubNub();
        // the client of a new instance is on no channel, whatever flag an ended app process left in the session
        sessionMgr.setIsPubnubSubscribed(false);
    }

    /**
     * getPubnubInstance() builds a client only when none exists, so if a client is already present
     * this call stores a fresh configuration but keeps the existing client.
     */
    public void initPubNub() {
        pnConfiguration = getPubnubConfiguration();
        pubnub = getPubnubInstance();
    }

    private PNConfiguration getPubnubConfiguration() {
        PNConfiguration pnConfig = new PNConfiguration();
        pnConfig.setPublishKey(sessionMgr.getPubnubPublishKey());
        pnConfig.setSubscribeKey(sessionMgr.getPubnubSubscribeKey());
        // The driver's email becomes the client UUID, so presence events and hereNow occupancy
        // identify the driver by it.
        pnConfig.setUuid(sessionMgr.getDriverEmailId());
        // The presence timeout is 30 seconds, with a heartbeat every 10 seconds to stay inside it.
        pnConfig.setPresenceTimeoutWithCustomInterval(30, 10);
        // Set the system property melrarel.pubnub.origin (host:port) to use another PubNub origin (the stub server in stubs/server).
        if (System.getProperty("melrarel.pubnub.origin") != null) {
            pnConfig.setOrigin(System.getProperty("melrarel.pubnub.origin"));
            // The alternative origin is reached over plain, non-TLS connections.
            pnConfig.setSecure(false);
        }
        return pnConfig;
    }

    /**
     * Lazily builds the shared client, creating the configuration first if stopPubnub() or nothing
     * else has set it yet; synchronized so two threads cannot both build one.
     */
    public synchronized PubNub getPubnubInstance() {
        if (null == pubnub) {
            if (pnConfiguration == null) {
                pnConfiguration = getPubnubConfiguration();
            }
            pubnub = new PubNub(pnConfiguration);
        }
        return pubnub;
    }

    public void subscribe() {
        // The session flag, not the client, decides whether to subscribe, so repeated calls do not
        // add a second listener.
        if (!sessionMgr.getIsPubnubSubscribed()) {
            // The flag is set before the call, so if execute() throws, it stays true and later
            // calls will not retry until unsubscribePubnub() clears it.
            sessionMgr.setIsPubnubSubscribed(true);
            try {
                pubnub.subscribe().withPresence().channels(Arrays.asList(sessionMgr.getPresenceChannel(),
                        sessionMgr.getListenerChannel())).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            bookingListener = new SubscribeCallback() {
                @Override
                public void status(final PubNub pubnub, final PNStatus status) {
                    // Only an unexpected disconnect and a timeout trigger a manual reconnect;
                    // every other category is left to the client.
                    if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                        // connectivity was lost
                        pubnub.reconnect();
                    } else if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
                        // connected, nothing to do
                    } else if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {
                        // reconnected, nothing to do
                    } else if (status.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {
                        // decryption errors are ignored
                    } else if (status.getCategory() == PNStatusCategory.PNTimeoutCategory) {
                        pubnub.reconnect();
                    }

                }

                @Override
                public void message(final PubNub pubnub, final PNMessageResult message) {
                    // only notify about new bookings while the app is in the background
                    if (MyGcmListenerService.isApplicationSentToBackground(appContext)) {
                        Gson gson = new Gson();
                        // The raw message is turned into text and mapped onto PubnubResponse with
                        // Gson.
                        PubnubResponse pubnubResponse = gson.fromJson(String.valueOf(message.getMessage()), PubnubResponse.class);
                        try {
                            // Only messages whose getA() is "11" or "51" are handled; all others
                            // are dropped silently.
                            if ("11".equals(pubnubResponse.getA()) || "51".equals(pubnubResponse.getA())) {

                                String dateOfBooking = pubnubResponse.getDt();
                                String emailIDOfCustomer = pubnubResponse.getE();
                                // The current order email is cleared for every matching message,
                                // whether or not a notification follows.
                                sessionMgr.setCurrentOrderEmail("");
                                long bookingId = Long.parseLong(pubnubResponse.getBid());
                                // A notification fires only for a newer booking id: with "120"
                                // stored, bid "121" notifies and stores "121", while "120" again
                                // or "119" is skipped. An empty stored id lets the first one
                                // through. A non-numeric bid or a null response throws and lands
                                // in the catch below.
                                if ("".equals(sessionMgr.getLastRcvdOrderIDForNotification())
                                        || bookingId > Long.parseLong(sessionMgr.getLastRcvdOrderIDForNotification())) {
                                    sessionMgr.setLastRcvdOrderIDForNotification("" + bookingId);
                                    sessionMgr.setRcvdSysMiliSec(System.currentTimeMillis());
                                    sendNotification();
                                    Log.i("mura", "Notification from pubnub " + bookingId);
                                }
                            }
                        } catch (Exception e) {
                            Log.i("HomeFrag", "PubNub subscribe Exception " + e);
                        }
                    }
                }

                @Override
                public void presence(final PubNub pubnub, final PNPresenceEventResult presence) {
                }

            };
            pubnub.addListener(bookingListener);
        }
    }



    private void sendNotification() {

        // The id is always 0, so each new booking notification replaces the previous one instead
        // of stacking.
        int mNotificationId = 0;
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = appContext.getString(R.string.app_name);
        Intent notificationIntent = new Intent(appContext, MainActivity.class);
        // MainActivity reads the "Type" extra; CLEAR_TOP with SINGLE_TOP brings an existing
        // instance forward instead of starting another.
        notificationIntent.putExtra("Type", "1");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of any earlier pending
        // intent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent intent = PendingIntent.getActivity(appContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        Notification mNotification = new NotificationCompat.Builder(appContext)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setSmallIcon(icon)
                .setTicker("New Booking Came")
                .setWhen(when)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000})
                .setSound(Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.new_booking_alert))
                .setContentTitle(title)
                .setContentText("New Booking Came")
                .build();

        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Sends nothing when no getPasChannel channel is stored. Position and booking id come from the
     * session, not from parameters.
     */
    public void publishOrderStatus(String orderDate, String orderStatus) {
        if (sessionMgr.getPasChannel() != null) {
            HashMap<String, String> msg = new HashMap<>();
            msg.put("a", orderStatus);
            msg.put("e_id", sessionMgr.getDriverEmailId());
            msg.put("lt", String.valueOf(sessionMgr.getDriverCurrentLat()));
            msg.put("lg", String.valueOf(sessionMgr.getDriverCurrentLng()));
            msg.put("ph", sessionMgr.getDriverPhoneNo());
            msg.put("dt", orderDate);
            msg.put("bid", sessionMgr.getLastRcvdOrderID());
            msg.put("chn", sessionMgr.getDriverChannel());
            publishOnPubnub(sessionMgr.getPasChannel(), msg);
        }
    }

//    store format for the god's view channel
    private void publishOrderStatus4Godsview(String orderStatus) {
        // Same key set as the server-channel message in publishLocation, but with the given status
        // and the last received order id in place of the booking-channel id.
        HashMap<String, String> msg = new HashMap<>();
        msg.put("a", orderStatus);//master status
        msg.put("bid", sessionMgr.getLastRcvdOrderID());
        msg.put("chn", sessionMgr.getDriverChannel());// chn is driver channel
        msg.put("cityid", "");
        msg.put("driverid", "");// driver ID
        msg.put("e_id", sessionMgr.getDriverEmailId());
        msg.put("Fname", sessionMgr.getDriverFirstName());// driver name
        msg.put("id", "");// masterID
        msg.put("lg", String.valueOf(sessionMgr.getDriverCurrentLng()));
        msg.put("lt", String.valueOf(sessionMgr.getDriverCurrentLat()));
        msg.put("mobileNO", sessionMgr.getDriverPhoneNo());
        msg.put("ProfilePic", sessionMgr.getDriverProfilePicUrl());
        publishOnPubnub(sessionMgr.getServerChannel(), msg);
    }

    /**
     * The latitude and longitude parameters reach only the driver-channel message; the
     * server-channel message reads position from the session.
     */
    public void publishLocation(final double latitude, final double longitude) {

        final String driverName = sessionMgr.getDriverFirstName() + " " + sessionMgr.getDriverLastName();

        Log.i("MyService", " DriverOnTheJob: " + sessionMgr.getIsDriverOnJob());
        Log.i("MyService", " DriverOnTheJob: " + sessionMgr.getIsDriverLoggedIn());

        // Both flags must be set, or nothing at all is published.
        if (sessionMgr.getIsDriverLoggedIn() && sessionMgr.getIsDriverOnJob()) {
            HashMap<String, String> msg = new HashMap<>();
            msg.put("a", sessionMgr.getDriverStatusOnBooking()); // master status
            msg.put("bid", sessionMgr.getLastBookingIDChannel());
            msg.put("chn", sessionMgr.getDriverChannel());
            msg.put("cityid", "");
            msg.put("driverid", "");// driver ID
            msg.put("e_id", sessionMgr.getDriverEmailId());
            msg.put("Fname", sessionMgr.getDriverFirstName());//driver name
            msg.put("id", "");// master Id
            msg.put("lg", String.valueOf(sessionMgr.getDriverCurrentLng()));
            msg.put("lt", String.valueOf(sessionMgr.getDriverCurrentLat()));
            msg.put("mobileNO", sessionMgr.getDriverPhoneNo());//driverMobileNo
            msg.put("ProfilePic", sessionMgr.getDriverProfilePicUrl());
            publishOnPubnub(sessionMgr.getServerChannel(), msg);

            Log.i("MyPubnub", "pubnub publishLocation isOrder: " + msg);
            Log.i("MyPubnub", "pubnub publishLocation OrderStarted: " + sessionMgr.getIsOrderStarted());
            if (sessionMgr.getIsOrderStarted()) {
                Log.i("MyPubnub", "pubnub publishLocation sessionMgr.getDriverChannel(): " + sessionMgr.getDriverChannel());
                // publish on the driver channel only when someone is listening on it
                pubnub.hereNow().channels(Arrays.asList(sessionMgr.getDriverChannel())).async(new PNCallback<PNHereNowResult>() {
                    @Override
                    public void onResponse(final PNHereNowResult result, final PNStatus status) {
                        if (result != null && !"".equals(result)) {
                            Log.i("MyService", "pubnub publishLocation result:  " + result.getTotalOccupancy() +
                                    "  " + status.getCategory().name() + "  " + result.getChannels());
                            if (result.getTotalOccupancy() >= 1) {
                                publishLocOnDriverChannel(latitude, longitude);
                            }

                        }
                    }
                });
            }
        }
    }

    private void publishLocOnDriverChannel(final double latitude, final double longitude) {
        // Raw HashMap rather than HashMap<String, String>, because values such as getVehTypeId()
        // and driverCurrentLocation are put in as they are.
        final HashMap msg = new HashMap<>();
        msg.put("a", "4");
        msg.put("e_id", sessionMgr.getDriverEmailId());
        msg.put("tp", sessionMgr.getVehTypeId());
        msg.put("lt", String.valueOf(latitude));
        msg.put("lg", String.valueOf(longitude));
        msg.put("n", sessionMgr.getDriverFirstName());
        msg.put("bid", sessionMgr.getLastRcvdOrderID());
        msg.put("chn", sessionMgr.getDriverChannel());
        msg.put("loc", VariableConstants.driverCurrentLocation);
        Log.i("MyService", "publishLocation msg  " + msg.toString());
        publishOnPubnub(sessionMgr.getDriverChannel(), msg);
    }

    /**
     * Does nothing while the client is null, for example after stopPubnub(), so the message is
     * dropped without notice. The callback only logs the timetoken on success; failures are not
     * reported.
     */
    public void publishOnPubnub(final String channelToPublishOn, final HashMap message) {

        if (null != pubnub) {

            pubnub.publish().channel(channelToPublishOn).message(message).async(new PNCallback<PNPublishResult>() {
                @Override
                public void onResponse(final PNPublishResult result, final PNStatus status) {
                    if (result != null) {
                        Log.i("MyPubnub", "publishOnPubnub timeToken: " + result.getTimetoken());
                    }
                }
            });
        }
    }

    public void publishOnPubnubAptCanceled(final String reason) {
        // The message is built before the channel check, but it is published only when a
        // getPasChannel channel exists.
        HashMap<String, String> msg = new HashMap<>();
        msg.put("a", "5");
        msg.put("e_id", sessionMgr.getDriverEmailId());
        msg.put("lt", String.valueOf(sessionMgr.getDriverCurrentLat()));
        msg.put("lg", String.valueOf(sessionMgr.getDriverCurrentLng()));
        msg.put("r", reason);
        msg.put("bid", sessionMgr.getLastRcvdOrderID());
        msg.put("chn", sessionMgr.getDriverChannel());
        if (sessionMgr.getPasChannel() != null) {
            publishOnPubnub(sessionMgr.getPasChannel(), msg);
        }
    }

    public void unsubscribePubnub() {
        // Leaves the same two channels subscribe() joined and detaches its listener, then clears
        // the flag so subscribe() can run again.
        if (sessionMgr.getIsPubnubSubscribed()) {
            pubnub.unsubscribe().channels(Arrays.asList(sessionMgr.getPresenceChannel(),
                    sessionMgr.getListenerChannel())).execute();
            pubnub.removeListener(bookingListener);
            sessionMgr.setIsPubnubSubscribed(false);
        }
    }

    public void stopPubnub() {
        // Must run before the client is destroyed and nulled, because unsubscribePubnub() calls
        // through pubnub.
        unsubscribePubnub();
        if (pubnub != null) {
            // forceDestroy also ends the client's consumer and timer threads, which destroy leaves running
            pubnub.forceDestroy();
        }
        // Nulling all three statics makes the next getInstance() build a new instance,
        // configuration and client, and the constructor resets the session's subscribed flag.
        pnConfiguration = null;
        pubnub = null;
        myPubnub = null;
    }


}
