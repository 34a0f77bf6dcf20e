/*
 * Fragment for the mode list that reports choices only by posting MyEvent objects on the default
 * EventBus: EVENT_BACK_PRESSED from the toolbar, and EVENT_SELECT_MODE_FRAGMENT with the row index
 * from the list. Whoever subscribes decides the page change. showModes is static so
 * SelectModeActivity builds the identical list.
 */
package com.gartera.massager4.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.gartera.massager4.Constants;
import com.gartera.massager4.R;
import com.gartera.massager4.utils.MyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Mode page. A tap on one of the six modes opens the start page with it.
 */
public class AboutFragment extends Fragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list_modes)
    ListView listModes;
    /**
     * Kept so onDestroyView can release the bound view references.
     */
    private Unbinder bind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        bind = ButterKnife.bind(this, view);
        // The lambda parameter cannot be named view, because a local of that name already exists
        // in this method.
        toolbar.setNavigationOnClickListener(view1 -> EventBus.getDefault().post(new MyEvent(Constants.EVENT_BACK_PRESSED)));
        showModes(listModes);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, since the fragment can outlive its view.
        bind.unbind();
    }

    @OnItemClick(R.id.list_modes)
    void onModeClicked(int position) {
        EventBus.getDefault().post(new MyEvent(Constants.EVENT_SELECT_MODE_FRAGMENT, position));
    }

    /**
     * Lists Constants.modePics with Constants.modeStrings; an item's position is its mode.
     */
    public static void showModes(ListView listView) {
        List<Map<String, Object>> modes = new ArrayList<>();
        // Runs over modePics, so modeStrings needs at least as many entries or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < Constants.modePics.length; i++) {
            Map<String, Object> mode = new HashMap<>();
            mode.put("pic", Constants.modePics[i]);
            mode.put("name", Constants.modeStrings[i]);
            modes.add(mode);
        }
        // activity_list_item puts pic into its icon ImageView and name into text1; SimpleAdapter
        // treats an Integer bound to an ImageView as an image resource.
        listView.setAdapter(new SimpleAdapter(listView.getContext(), modes, android.R.layout.activity_list_item,
                new String[]{"pic", "name"}, new int[]{android.R.id.icon, android.R.id.text1}));
    }
}
