/*
 * Shows the driver's profile screen, filling name, contact, rating and earnings text views from a
 * server request and showing a circular profile picture. When the view is created it binds the
 * views and applies a font. It then tries the picture from the locally stored path, falling back
 * to a download from the stored URL, and posts the session token and device id to the profile
 * service. The response handler fills the fields; if no picture is shown yet and the response
 * carries a picture URL, it stores that URL and starts a download. The isImageSet flag is shared
 * by the picture steps and the response handler, so a picture already shown is not downloaded
 * again.
 */
package com.melrarel.driver.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.pojos.ProfileDetailResponse;
import com.melrarel.driver.pojos.ProfileDetailsData;
import com.melrarel.driver.utility.MyImageDownloader;
import com.melrarel.driver.utility.MyImageHandler;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.ServiceUrls;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

/*
*
*   Fragment for profile screen
*/


public class ProfileFragment extends Fragment
{
    /**
     * Value views are filled from the profile response; the paired Title views are looked up only
     * so they receive the font.
     */
    private TextView    firstName, lastName,
                        rating, ratingTitle,
                        lastBill, lastBillTitle,
                        totalBooking, totalBookingTitle,
                        emailId, emailIdTitle,
                        mobile, mobileTitle,
                        tvDriverDetails, tvStatistics,
                        totalEarningTitle, totalEarning,
                        monthEarningTitle, monthEarning,
                        weekEarningTitle, weekEarning,
                        todayEarningTitle, todayEarning;
    /**
     * Created in onCreate, before onCreateView runs, because every picture and request step reads
     * the stored URL, path, token and device id from it.
     */
    private SessionManager sessionMgr;
    private ImageView  ivProfilePic;
    /**
     * Set true just before the stored picture file is decoded, and back to false if decoding fails
     * or no URL is stored; the response handler starts a download only while it is false.
     */
    private boolean isImageSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sessionMgr = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the layout parameters of the frag_profile root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.frag_profile, null);
        // Views must be bound before getImage and the request, because both write into them.
        initializeViews(view);
        // The picture is tried from local data first; the profile request below may still start a
        // download if nothing was shown.
        getImage();

        getProfileDetails();
        return view;
    }

    /*
    *   Function to initialize the views
    *
    *   Parameter:  View view: contains the view of the screen
    *   Return:     None
    */
    private void initializeViews(View view)
    {
        firstName               = (TextView)view.findViewById(R.id.tvFirstName_ProfileLayout);
        lastName                = (TextView)view.findViewById(R.id.tvLastName_ProfileLayout);

        emailIdTitle            = (TextView)view.findViewById(R.id.emailTitle);
        emailId                 = (TextView)view.findViewById(R.id.tvEmailId_ProfileLayout);
        mobileTitle             = (TextView)view.findViewById(R.id.mobileTitle);
        mobile                  = (TextView)view.findViewById(R.id.tvMobile_ProfileLayout);

        totalEarningTitle       = (TextView)view.findViewById(R.id.tvTotalEarningTitle);
        totalEarning            = (TextView)view.findViewById(R.id.tvTotalEarning);
        monthEarningTitle       = (TextView)view.findViewById(R.id.tvMonthEarningTitle);
        monthEarning            = (TextView)view.findViewById(R.id.tvMonthEarning);
        weekEarningTitle        = (TextView)view.findViewById(R.id.tvWeekEarningTitle);
        weekEarning             = (TextView)view.findViewById(R.id.tvWeekEarning);
        todayEarningTitle       = (TextView)view.findViewById(R.id.tvTodayEarningTitle);
        todayEarning            = (TextView)view.findViewById(R.id.tvTodayEarning);

        lastBillTitle           = (TextView)view.findViewById(R.id.tvLastBillTitle);
        lastBill                = (TextView)view.findViewById(R.id.tvLastBill);
        totalBookingTitle       = (TextView)view.findViewById(R.id.tvTotalBookingTitle);
        totalBooking            = (TextView)view.findViewById(R.id.tvTotalBooking);
        ratingTitle             = (TextView)view.findViewById(R.id.tvRatingTitle);
        rating                  = (TextView)view.findViewById(R.id.tvRating);

        tvDriverDetails         = (TextView)view.findViewById(R.id.tv_DriverDetails);
        tvStatistics            = (TextView)view.findViewById(R.id.tv_Statistics);

        ivProfilePic            = (ImageView)view.findViewById(R.id.ivProfilePic);

        // Runs after every lookup above, since the font loop touches each of these views.
        addTypeface();
    }

    /*
    *   Function to show the stored profile picture, or download it when it is not stored yet
    *
    *   Parameter: None
    *   Return:    None
    */

    private void getImage()
    {
        // An empty stored URL means no picture is known yet, so nothing is shown here and the
        // response handler may supply a URL later.
        if (!"".equals(sessionMgr.getDriverProfilePicUrl()))
        {
            Log.i("ProfileFrag", "ProfileImage getImage url: "+sessionMgr.getDriverProfilePicUrl());
            // A stored path is used only while its file still exists; an empty path, or a file
            // removed from storage, leads to a fresh download.
            if (!"".equals(sessionMgr.getDriverProfilePicPath()))
            {
                File temp = new File(sessionMgr.getDriverProfilePicPath());
                if(temp != null && temp.exists())
                {
                    Log.i("ProfileFrag", "ProfileImage getImage fileName exists uri: " + sessionMgr.getDriverProfilePicPath());
                    setImage();
                }
                else
                {
                    Log.i("ProfileFrag", "ProfileImage getImage fileName not exists uri: " + sessionMgr.getDriverProfilePicPath());
                    downloadImage();
                }
            }
            else
            {
                downloadImage();
            }
        }
        else
        {
            isImageSet = false;
            Log.i("ProfileFrag", "ProfileImage getImage url not found: ");
        }
    }

    /**
     * Downloads the picture at the stored URL into the profile pictures album folder as
     * ProfilePic.jpg, records the returned path in the session and then shows it. Nothing happens
     * if the folder does not exist after getAlbumStorageDir, and a failed download is only logged,
     * leaving the picture state unchanged.
     */
    private void downloadImage()
    {
        Log.i("ProfileFrag", "ProfileImage downloadImage url:" + sessionMgr.getDriverProfilePicUrl());
        MyImageHandler myImageHandler = MyImageHandler.getInstance();
        File directory = myImageHandler.getAlbumStorageDir(getActivity(), "MelraRel/Media/Images/ProfilePictures", true);
        if (directory.exists())
        {
            MyImageDownloader myImageDownloader = MyImageDownloader.getInstance();
            myImageDownloader.downloadImage(directory.getPath(), "ProfilePic.jpg",sessionMgr.getDriverProfilePicUrl(), new MyImageDownloader.ImageDownLoaderNotifier()
            {
                @Override
                public void onSucess(String uri)
                {
                    Log.i("ProfileFrag", "ProfileImage downloadImage downloaded uri :" + uri);
                    // The path is saved before setImage because setImage decodes from the session
                    // value, not from uri; later visits then find the file without downloading.
                    sessionMgr.setDriverProfilePicPath(uri);
                    setImage();
                }

                @Override
                public void onError(String error)
                {
                    Log.i("ProfileFrag", "ProfileImage downloadImage failed:");
                }
            });
        }
    }

    /**
     * Decodes the file at the stored path, scales it to 100 by 100 pixels with filtering and crops
     * it to a circle. If decoding yields null, createScaledBitmap throws; the catch resets
     * isImageSet and the view keeps its previous image.
     */
    private void setImage()
    {
        try
        {
            // Set before decoding so that any exception below, caught in this same method, can
            // undo it.
            isImageSet = true;
            Bitmap   resized  = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(sessionMgr.getDriverProfilePicPath()),100,100,true);
            MyImageHandler myImageHandler = MyImageHandler.getInstance();
            Bitmap circle_bMap = myImageHandler.getCircleCroppedBitmap(resized);
            ivProfilePic.setImageBitmap(circle_bMap);
        }
        catch(Exception e)
        {
            isImageSet = false;
            Log.i("ProfileFrag", "initializeViews exception while copying file = " + e.toString());
        }
    }
    /*
    *   Function to apply the Oswald Light font to the text views of the screen
    *
    *   Parameter:  None
    *   Return:     None
    */
    private void addTypeface()
    {
        // Each entry must already be bound by initializeViews, since setTypeface is called on
        // every one.
        TextView viewArr[] = {firstName,lastName,tvStatistics,tvDriverDetails,rating,
                ratingTitle, totalBooking, totalBookingTitle, lastBill, lastBillTitle,
                todayEarning, todayEarningTitle,emailIdTitle,emailId,mobileTitle,mobile,
                totalEarningTitle, totalEarning,monthEarningTitle,monthEarning,
                weekEarningTitle, weekEarning};

        for (TextView textView : viewArr)
        {
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Oswald-Light.ttf");

            textView.setTypeface(face);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* To check whether all the session values are fetched or not */

    private boolean isValuesFetched() {
        {
            // Starts true and is cleared when the device id is null or empty, or when the id is
            // present but the session token is null or empty; the token is checked only after the
            // id passes.
            boolean isFetched = true;

            if ((sessionMgr.getDeviceId() != null) && !"".equals(sessionMgr.getDeviceId()))
            {
                if ((sessionMgr.getSessionToken() == null) || "".equals(sessionMgr.getSessionToken())) {
                    Utility.printLog("ProfileFrag isValuesFetched not found sessionToken: " + sessionMgr.getSessionToken());
                    isFetched = false;
                }
            } else {
                Utility.printLog("ProfileFrag isValuesFetched not found DeviceId: " + sessionMgr.getDeviceId());
                isFetched = false;
            }
            return isFetched;
        }
    }

    /************************************************ REQUEST PROFILE DETAILS ********************************************/

    private void getProfileDetails()
    {
        // Without a device id and token the request is skipped with only a log entry, so the views
        // keep their layout defaults and no dialog is shown.
        if(isValuesFetched())
        {
            // The dialog is dismissed on both paths: in onError, and at the top of
            // getProfileDetailsHandler.
            MyProgressDialog.showProgressDialog(getActivity() ,getString(R.string.pleaseWait));
            // The form carries the session token, the device id and the current GMT time from
            // Utility.
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("ent_sess_token", sessionMgr.getSessionToken())
                    .add("ent_dev_id", sessionMgr.getDeviceId())
                    .add("ent_date_time", Utility.getCurrentGmtTime())
                    .build();

            OkHttpRequest.doJsonRequest(ServiceUrls.GET_MASTER_PROFILE, requestBody, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("ProfileFrag getProfileDetails onSuccess JSON DATA" + result);
                    getProfileDetailsHandler(result);
                }

                @Override
                public void onError(String error) {
                    MyProgressDialog.dismissProgressDialog();
                    // The callback can arrive after the fragment is detached, when getActivity
                    // returns null, so the toast is skipped in that case.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    Utility.printLog("ProfileFrag getProfileDetails onError JSON DATA Error" + error);
                }

            });
        }
        else
        {
            Utility.printLog( "ProfileFrag getProfileDetails Values not fetched: " );
        }
    }
    /**
     * Parses the response with Gson into ProfileDetailResponse. errFlag 0 with errNum 21 is the
     * success case that fills the views. errFlag 1 goes to the shared API error handler with the
     * server's number and message. Any other combination shows a generic error toast. A missing or
     * non-numeric flag or number, or a null data block, throws inside the try and ends in the
     * generic error path.
     */
    private void getProfileDetailsHandler(String rcvdJsonResponse)
    {
        Utility.printLog("ProfileFrag getProfileDetailsHandler rcvdJsonResponse: " + rcvdJsonResponse);
        // Dismissed before any parsing, so the dialog closes even when parsing fails.
        MyProgressDialog.dismissProgressDialog();
        if ((rcvdJsonResponse != null) && !"".equals(rcvdJsonResponse))
        {
            try
            {
                Gson gson = new Gson();
                ProfileDetailResponse profileDetailResponse = gson.fromJson(rcvdJsonResponse, ProfileDetailResponse.class);
                int errFlag = Integer.parseInt(profileDetailResponse.getErrFlag());
                int errNum = Integer.parseInt(profileDetailResponse.getErrNum());
                String errMsg = profileDetailResponse.getErrMsg();
                // For example, errFlag "0" with errNum "21" fills the views, while "0" with any
                // other number falls through to the generic toast.
                if ((errFlag == 0) && (errNum == 21))
                {
                    ProfileDetailsData profileDetailsData = profileDetailResponse.getData();

                    firstName.setText(profileDetailsData.getfName());
                    lastName.setText(profileDetailsData.getlName());
                    rating.setText(profileDetailsData.getAvgRate());
                    totalBooking.setText(profileDetailsData.getTotRats());
                    // Amounts are shown as the server sends them, with a dollar prefix and no
                    // formatting; a value of 12.5 shows as "$ 12.5".
                    lastBill.setText("$ " +profileDetailsData.getLastBilledAmt());
                    todayEarning.setText("$ " + profileDetailsData.getTodayAmt());
                    emailId.setText(profileDetailsData.getEmail());
                    mobile.setText(profileDetailsData.getMobile());

                    totalEarning.setText("$ " + profileDetailsData.getTotalAmt());
                    monthEarning.setText("$ " +profileDetailsData.getMonthAmt());
                    weekEarning.setText("$ " +profileDetailsData.getWeekAmt());

                    // A picture already shown keeps priority; otherwise the response URL replaces
                    // the stored one before downloadImage reads it back from the session.
                    if(!isImageSet && !"".equals(profileDetailsData.getpPic()))
                    {
                        sessionMgr.setDriverProfilePicUrl(profileDetailsData.getpPic());
                        downloadImage();
                    }
                }
                else if(errFlag == 1)
                {
                    Utility.apiErrorResponseHandler(getActivity(),errNum,errMsg,false);
                }
                else
                {
                    Utility.showToastForError(getActivity());
                }
            }
            catch (Exception e)
            {
                Utility.printLog("ProfileFrag getAppointmentDetailsHandler exception : " + e);
                if (getActivity() != null)
                    Utility.showToastForError(getActivity());

            }
        }
        else
        {
            // An empty or null body is only logged; the dialog was already dismissed above.
            Utility.printLog("ProfileFrag getAppointmentDetailsHandler rcvdJsonResponse == null or empty");
        }
    }
}
