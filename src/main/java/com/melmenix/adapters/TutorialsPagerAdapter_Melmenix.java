/*
 * Supplies the tutorial fragments for the welcome pager, with a fixed count of three pages and
 * each position mapped to its own fragment class.
 */
package com.melmenix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmenix.fragments.TutorialFragmentOne;
import com.melmenix.fragments.TutorialFragmentThree;
import com.melmenix.fragments.TutorialFragmentTwo;

public class TutorialsPagerAdapter_Melmenix extends FragmentPagerAdapter {
    private int PAGE_COUNT = 3;

    public TutorialsPagerAdapter_Melmenix(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this when a page's fragment must be created; positions 0 to 2 map
     * to fragments one to three, and any other position falls back to the first.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new TutorialFragmentOne();
                break;
            case 1:
                fragment = new TutorialFragmentTwo();
                break;
            case 2:
                fragment = new TutorialFragmentThree();
                break;
            default:
                fragment = new TutorialFragmentOne();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
