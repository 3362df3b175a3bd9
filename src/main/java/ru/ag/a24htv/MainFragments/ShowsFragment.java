// Shell: filled by the issue on catalogue
package ru.ag.a24htv.MainFragments;

import androidx.fragment.app.Fragment;

import ru.ag.a24htv.Data.ProgramFilter;

public class ShowsFragment extends Fragment {

    public void setFilter(ProgramFilter filter) {
    }
}
