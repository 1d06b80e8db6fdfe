/*
 * Hosts a single CollectionFragment in the collection_frg_area container, with no title bar.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.dorrolor.www.R;
import com.fenbevex.ui.fragment.CollectionFragment;

public class CollectionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already requested no title, also before any content view.
        super.onCreate(savedInstanceState);
        //无标题栏的activity
        requestWindowFeature(Window.FEATURE_NO_TITLE); //此行代码必须放在setContentView()上面


        setContentView(R.layout.activity_collection);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace keeps at most one fragment in the container, and the fragment gets this activity
        // through its constructor.
        fragmentManager.beginTransaction().replace(R.id.collection_frg_area, new CollectionFragment(this)).commit();


    }

}
