/*
 * Inflates the scan layout for taking a book and adds no listeners or logic of its own.
 */
package com.dorlarel.feimang.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlarel.feimang.R;

/**
 * 扫一扫功能
 */
public class ScanBookForTakeBookFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // On a restore, the method returns null, so the fragment shows no view.
        if (savedInstanceState == null) {
            v = inflater.inflate(R.layout.fragment_scanbookfortakebook, null);
        }
        return v;
    }

}
