// Shell: filled by the issue on main screen
package ru.ag.a24htv.ProfileFragments;

import androidx.fragment.app.Fragment;

public class ProfileFragment extends Fragment {

    public void showTariffs() {
    }

    public void showPackets() {
    }
}
