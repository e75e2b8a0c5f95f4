// Stand-in for Google Maps' SupportMapFragment (no registry here serves Play Services, and its client only talks to a
// phone's Play Services app, which renders the map). Its view is a plain coloured placeholder; getMap() gives the
// fragment's GoogleMap from creation on.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(229, 227, 223));
        return placeholder;
    }
}
