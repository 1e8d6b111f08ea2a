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
        FindUrlFragment findUrlFragment = this.fragment;
        int defaultInt = FindUrlFragment.DEFAULT_INT;
        // Opens a fixed help page whichever view was clicked; the view argument is not used.
        ActivityUtils.openUrl(findUrlFragment, "https://vendor.example/find-vinyl-server-url/");
    }
}
