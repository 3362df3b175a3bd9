// Shell: filled by the issue on catalogue
package ru.ag.a24htv.MainFragments;

import androidx.fragment.app.Fragment;

public class VideosFragment extends Fragment {

    public void invalidateList() {
    }
}
