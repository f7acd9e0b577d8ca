package com.talvelor.lockify.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.talvelor.lockify.R;
import com.talvelor.lockify.fragment.DeviceListFragment;
import com.talvelor.lockify.fragment.HomeFragment;
import com.talvelor.lockify.fragment.SupportFragment;

/**
 * Hosts the dashboard, device list and profile tabs, switched from the bottom navigation.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.nav_device_list) {
                    showFragment(new DeviceListFragment());
                } else if (item.getItemId() == R.id.nav_support) {
                    showFragment(new SupportFragment());
                } else {
                    showFragment(new HomeFragment());
                }
                return true;
            }
        });
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
