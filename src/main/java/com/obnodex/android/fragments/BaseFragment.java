/*
 * Base fragment with helpers that reach into the hosting activity: showing, hiding or titling its
 * support action bar, running its transition after startActivityForResult, and toggling tabs when
 * the host is MainActivity.
 */
package com.obnodex.android.fragments;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.obnodex.android.BaseActivity;
import com.obnodex.android.MainActivity;

public class BaseFragment extends Fragment {
    protected void setActionBarVisible(boolean visible) {
        if (getSupportActionBar() != null) {
            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    protected ActionBar getSupportActionBar() {
        // The cast requires an AppCompatActivity host. The action bar itself can be null, which is
        // why callers check it first.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Only request codes other than -1 and 10001 make the host run its transition. The launch
        // itself happens first either way.
        if (requestCode != -1 && requestCode != 10001) {
            ((BaseActivity) getActivity()).animateTransition(true);
        }
    }

    protected void setTabsVisible(boolean state) {
        // Does nothing when the host is not MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTabsVisible(state);
        }
    }
}
