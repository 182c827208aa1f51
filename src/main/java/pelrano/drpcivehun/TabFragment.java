/*
 * Fills a list with menu entries from one of two string-array resources and opens
 * LegistlatieActivity for a tapped entry. The array is chosen by an id passed through the fragment
 * arguments, so the fragment must be built with newInstance; without that argument the list stays
 * empty. Each resource entry is a pipe-separated string whose two parts become one list item.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TabFragment extends Fragment {

    Activity activity;
    CodRegulamentClassListAdapter adapter;
    ListView lvMenu;
    List<CodRegulamentClass> mCodRegulamentClass;
    List<String> menuArrayFromStrings;
    String stringArrayId = "";

    /**
     * Index-to-entry map filled from the chosen array; being a field, a second load overwrites the
     * same keys.
     */
    HashMap<Integer, String> menuNames = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment, container, false);
    }

    /**
     * Android restores a fragment's arguments when it recreates the fragment, so the id stored
     * here survives recreation.
     */
    public static TabFragment newInstance(String stringArrayId)
    {
        TabFragment tabFragment = new TabFragment();
        Bundle arguments = new Bundle();
        arguments.putString("stringArrayId", stringArrayId);
        tabFragment.setArguments(arguments);
        return tabFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitAndLoadMeniu(view);
    }

    public void InitAndLoadMeniu(View view)
    {
        Bundle bundle = this.getArguments();

        // No arguments or no id means nothing is loaded and the list gets no adapter.
        if(bundle == null)
            return;

        if(bundle.getString("stringArrayId") != null)
            stringArrayId = bundle.getString("stringArrayId", "");
        else
            return;

        lvMenu = view.findViewById(R.id.CodRegulamentMeniuListView);

        GetCategoriesFromResources(stringArrayId);

    }

    public void GetCategoriesFromResources(String arrayId) {

        // Only the exact id "codulRutierMeniu" selects that array; any other value falls back to
        // regulamentRutierMeniu.
        menuArrayFromStrings = Arrays.asList(getResources().getStringArray(arrayId.equals("codulRutierMeniu") ? R.array.codulRutierMeniu : R.array.regulamentRutierMeniu));

        for(int i = 0; i < menuArrayFromStrings.size(); i++)
            menuNames.put(i, menuArrayFromStrings.get(i));

        mCodRegulamentClass = new ArrayList<CodRegulamentClass>();

        for(int i = 0; i < menuNames.size(); i++)
        {
            // Each entry must contain a "|" or index 1 throws; the part after the pipe is passed
            // first and the part before it second.
            mCodRegulamentClass.add(new CodRegulamentClass(menuNames.get(i).split("\\|")[1], menuNames.get(i).split("\\|")[0]));
        }

        adapter = new CodRegulamentClassListAdapter(getActivity().getApplicationContext(), getActivity(), mCodRegulamentClass);
        lvMenu.setAdapter(adapter);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity().getApplicationContext(), LegistlatieActivity.class);
                // The whole tag text is sent as the "denumire" extra.
                intent.putExtra("denumire", view.getTag().toString());
                // The tag must contain a pipe; split with -1 keeps an empty trailing part, so a
                // tag "Name|" gives an empty suffix instead of throwing. For tag "Name|x" in the
                // codulRutierMeniu tab the array extra is "codulRutierx".
                intent.putExtra("array", (stringArrayId.equals("codulRutierMeniu") ? "codulRutier" : "regulamentRutier") + view.getTag().toString().split("\\|", -1)[1]);
                startActivity(intent);
            }
        });

    }
}
