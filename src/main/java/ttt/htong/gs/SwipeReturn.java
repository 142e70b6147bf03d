package ttt.htong.gs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import ttt.bestcall.gs.R;

/**
 * Shows its layout and the swipe_return menu; it has no other behaviour.
 */
public class SwipeReturn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_return);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.swipe_return, menu);
        // Returning true makes the menu visible.
        return true;
    }
}
