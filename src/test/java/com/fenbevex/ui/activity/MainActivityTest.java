package com.fenbevex.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void startShowsHomeGridWithSixItems() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_items);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.home_item1_live),
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemText)).getText().toString());
    }
}
