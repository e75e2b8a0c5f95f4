/*
 * Shows the legal screen, where the title and three text views get Open Sans Regular. A click
 * either closes the screen or opens the terms or privacy address from ServiceUrls through an
 * ACTION_VIEW intent.
 */
package com.melrarel.driver.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrarel.driver.R;
import com.melrarel.driver.utility.ServiceUrls;

/*
*   Screen for the terms and conditions and the privacy policy, each opened in the browser
*/
public class LegalActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        Typeface openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        ((TextView) findViewById(R.id.tvTitleLegal)).setTypeface(openSansRegular);
        // The title only gets the font; these three also get this activity as their click
        // listener.
        for (int id : new int[]{R.id.tvBackLegal, R.id.tvTermsLegal, R.id.tvPrivacyLegal})
        {
            TextView textView = (TextView) findViewById(id);
            textView.setTypeface(openSansRegular);
            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the three listened ids reach here; an id not listed falls through and does nothing.
        switch (view.getId())
        {
            case R.id.tvBackLegal:
                finish();
                // Called right after finish() so the closing uses these two animations in place of
                // the default one.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                break;
            case R.id.tvTermsLegal:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceUrls.TERMS_CONDITIONS_URL)));
                break;
            case R.id.tvPrivacyLegal:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceUrls.PRIVACY_POLICY_URL)));
                break;
        }
    }
}
