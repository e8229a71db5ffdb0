package com.zennotor.petvet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zennotor.petvet.adapters.PetDetailPagerAdapter;
import com.zennotor.petvet.models.Pets;

import in.pridavex.forum.activities.FragmentHostActivity;

/**
 * The current pet's profile, medical records, vaccinations and notes, one tab each.
 */
public class PetDetails extends AppCompatActivity {

    public static Pets getCurrentPet() {
        return PetVetApplication.getCurrentPet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PetDetailPagerAdapter(getSupportFragmentManager(), this));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        if (getCurrentPet() != null) {
            setTitle(getCurrentPet().getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pet_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_vaccination) {
            startActivity(new Intent(this, AddVaccinesActivity.class));
            return true;
        }
        // Every page shows these items, but only the records and notes pages handle them: turn to
        // that page first, so its fragment gets the item after this method.
        if (item.getItemId() == R.id.action_add_medical_record || item.getItemId() == R.id.action_add_note) {
            ((ViewPager) findViewById(R.id.viewPager)).setCurrentItem(item.getItemId() == R.id.action_add_note ? 3 : 1, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentHostActivity.forwardPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
