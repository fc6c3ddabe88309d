/*
 * Supplies the pages of a tabbed pager, with position 0 as the TimeFragment and position 1 as the
 * CompassFragment. Both come from the caller's list, which must hold them in that order or the
 * casts throw ClassCastException. The page count comes from the constructor argument, not from the
 * list size. instantiateItem lets the superclass create or reattach each fragment and records the
 * result in mFragment.
 */
package com.lorlatia.zt.qibla.Adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorlatia.zt.qibla.Fragments.CompassFragment;
import com.lorlatia.zt.qibla.Fragments.TimeFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    int mNumOfTabs;
    Fragment mFragment;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                return (TimeFragment) fragments.get(0);

            case 1:
                return (CompassFragment) fragments.get(1);

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The superclass may return a fragment that the FragmentManager already holds instead of
        // calling getItem.
        Object obj = super.instantiateItem(container, position);
        switch (position) {
            case 0:
                mFragment = (TimeFragment) obj;
                break;
            case 1:
                mFragment = (CompassFragment) obj;
                break;
            default:
                break;
        }
        return mFragment;
    }
}
