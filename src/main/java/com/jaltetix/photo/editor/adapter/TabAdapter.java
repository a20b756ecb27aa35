/*
 * Supplies a two-page pager, with MyStickerFragment first and StoreFragment second, each titled
 * from a string resource.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.MyStickerFragment;
import com.jaltetix.photo.editor.StoreFragment;

public class TabAdapter extends FragmentPagerAdapter {

	/**
	 * Its length sets the page count, and getPageTitle indexes it directly by position.
	 */
	private final static int[] tabTitles = {R.string.tab1_title, R.string.tab2_title};
	private final Context context;
	
	public TabAdapter(Context c, FragmentManager fm){
		super(fm);
		context = c;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return context.getResources().getString(tabTitles[position]);
	}
	
	@Override
	public Fragment getItem(int position) {
	    // Any position other than 0 gets a StoreFragment, and each call creates a new fragment
	    // instance.
	    if(position == 0){
	        return MyStickerFragment.newInstance();
        } else{
            return StoreFragment.newInstance();
        }
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}
}
