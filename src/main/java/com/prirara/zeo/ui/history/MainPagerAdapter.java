/*
 * Supplies three tab pages to a ViewPager as fragments (history log, contacts and settings), along
 * with their titles and tab strip icons. The constructor stores itself in the static instance
 * field, so other code can reach the adapter.
 */
package com.prirara.zeo.ui.history;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.callhistory.CallLogFragment;
import com.prirara.zeo.ui.callhistory.ContactsFragment;
import com.prirara.zeo.ui.callhistory.SettingsFragment;
import com.prirara.zeo.ui.generic.PagerSlidingTabStrip;
import com.prirara.zeo.ui.listeners.LogRefreshListener;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements
        PagerSlidingTabStrip.PageIconProvider {

    public static MainPagerAdapter instance;
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        // Each new adapter overwrites this field, so instance points to the most recently
        // constructed one.
        instance = this;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof LogRefreshListener) {
            // The page is recreated on notifyDataSetChanged
            return POSITION_NONE;
        }
        // Pages that are not LogRefreshListener keep PagerAdapter's default answer,
        // POSITION_UNCHANGED, and stay in place.
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment f;
        switch (pos) {
            case 0:
                f = new CallLogFragment();
                break;
            case 1:
                f = new ContactsFragment();
                break;
            case 2:
                f = new SettingsFragment();
                break;
            // While getCount returns 3, positions past 2 are not requested; this default still
            // yields a history log page.
            default:
                f = new CallLogFragment();
        }
        return f;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // Positions outside 0 to 2 keep this fallback title, so position 4 gives Section 5.
        CharSequence t = "Section " + (pos + 1);
        switch (pos) {
            case 0:
                t = "History";
                break;
            case 1:
                t = "Contacts";
                break;
            case 2:
                t = "settings";
                break;
        }
        return t;
    }

    private int[] iconResIds = new int[] { R.drawable.ic_zella, R.drawable.ic_contact,
        R.drawable.ic_settings };

    @Override
    public int getPageIconResId(int pos) {
        // Position 0, and any position not listed below, gets the first icon.
        int res = iconResIds[0];

        switch (pos){
            case 1:
                res = iconResIds[1];
                break;
            case 2:
                res = iconResIds[2];
                break;
        }

        return res;
    }
}
