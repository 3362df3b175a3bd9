// Shell: filled by the issue on home feed and live TV
package ru.ag.a24htv.MainFragments;

import androidx.fragment.app.Fragment;

public class LivesFragment extends Fragment {
}
