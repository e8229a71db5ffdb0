package in.pridavex.forum.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import in.pridavex.forum.R;

/**
 * A screen that hosts one fragment in R.id.fragmentRoot, shows the given options menu and passes
 * permission results on to its fragments (dialogs included), which ask through the activity.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    /**
     * The options menu of the screen, or 0 for none.
     */
    protected abstract int getMenuResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentRoot, createFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuResource() != 0) {
            getMenuInflater().inflate(getMenuResource(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentRoot);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        forwardPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Hands a permission result that the activity received to each of its fragments.
     */
    public static void forwardPermissionsResult(AppCompatActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
