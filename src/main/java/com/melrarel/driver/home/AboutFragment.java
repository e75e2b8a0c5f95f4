/*
 * Shows three links in the Oswald Light font. A tap opens the matching address from ServiceUrls
 * with an ACTION_VIEW intent, which the device hands to an app that can show it, such as the
 * browser.
 */
package com.melrarel.driver.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrarel.driver.R;
import com.melrarel.driver.utility.ServiceUrls;

/*
*   Fragment for about: the app's web site, Facebook and Twitter pages, each opened in the browser
*/
public class AboutFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_about, null);
        // Loaded once from the assets and shared by all three text views.
        Typeface oswaldLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Light.ttf");
        for (int id : new int[]{R.id.tvAboutWeb, R.id.tvAboutFacebook, R.id.tvAboutTwitter})
        {
            TextView textView = (TextView) view.findViewById(id);
            textView.setTypeface(oswaldLight);
            textView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view)
    {
        String url;
        switch (view.getId())
        {
            case R.id.tvAboutFacebook:
                url = ServiceUrls.APP_FB_URL;
                break;
            case R.id.tvAboutTwitter:
                url = ServiceUrls.APP_TWITTER_URL;
                break;
            // Covers tvAboutWeb and any other view id, so a tap always opens some address.
            default:
                url = ServiceUrls.APP_WEB_URL;
                break;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
