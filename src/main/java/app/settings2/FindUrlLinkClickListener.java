/*
 * Click listener that opens one fixed web address through ActivityUtils.openUrl, passing the held
 * find-URL fragment as the caller on every click.
 */
package app.settings2;

import android.view.View;

import com.zenmenex.vinylapp.views.FindUrlFragment;

import app.utils.ActivityUtils;

public final class FindUrlLinkClickListener implements View.OnClickListener {
    public final FindUrlFragment fragment;

    public FindUrlLinkClickListener(FindUrlFragment findUrlFragment) {
        this.fragment = findUrlFragment;
    }

    @Override
    public final void onClick(View view) {
        ActivityUtils.openUrl(fragment, "https://vendor.example/find-vinyl-server-url/");
    }
}
