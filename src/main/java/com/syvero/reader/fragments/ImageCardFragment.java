/*
 * Fragment with two ViewPager fields that ButterKnife fills from the layout ids vpBG and vpTOP
 * once binding runs.
 */
package com.syvero.reader.fragments;

import android.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.syvero.reader.R;

public class ImageCardFragment extends Fragment {
    @BindView(R.id.vpBG)
    ViewPager viewpagerBG;
    @BindView(R.id.vpTOP)
    ViewPager viewpager;
}
