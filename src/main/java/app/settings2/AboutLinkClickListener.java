/*
 * Click listener that opens one fixed web address through ActivityUtils.openUrl, passing the held
 * about fragment as the caller on every click.
 */
package app.settings2;

import android.view.View;

import com.zenmenex.vinylapp.views.AboutFragment;

import app.utils.ActivityUtils;

public final class AboutLinkClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public AboutLinkClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        ActivityUtils.openUrl(fragment, "https://customer.example/?page_id=997");
    }
}
