/*
 * Shows a share message and button in Oswald Light; the button builds a plain-text ACTION_SEND
 * intent and lets the driver pick the receiving app.
 */
package com.melrarel.driver.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrarel.driver.R;
import com.melrarel.driver.utility.ServiceUrls;

/*
*   Fragment for share: sends the app's web address through the app the driver chooses
*/
public class ShareFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_share, null);
        Typeface oswaldLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Light.ttf");
        ((TextView) view.findViewById(R.id.tvShareMsg)).setTypeface(oswaldLight);

        Button btnShare = (Button) view.findViewById(R.id.btnShare);
        btnShare.setTypeface(oswaldLight);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // With a shareText of "Try the app", the message reads "Try the app", one space,
                // then APP_WEB_URL.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText) + " " + ServiceUrls.APP_WEB_URL);
                // createChooser shows the app picker on each tap, even when the driver set a
                // default app for sending text.
                startActivity(Intent.createChooser(intent, getString(R.string.shareVia)));
            }
        });
        return view;
    }
}
