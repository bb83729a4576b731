/*
 * Hosts a stepwise vehicle picker that swaps one page at a time into R.id.base_content: brand,
 * series, displacement and model year. Each show method receives the choices made so far, hands
 * them to its fragment, then replaces the current page. The brand page is the root and is left off
 * the back stack while the later pages are pushed onto it, so Back returns to the previous choice.
 * returnResult packs all choices into the result intent and closes the activity.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.fragment.BrandSelectFragment;
import com.mibetro.midrive.app.mine.carguide.fragment.CarSeriesFragment;
import com.mibetro.midrive.app.mine.carguide.fragment.CarYearFragment;
import com.mibetro.midrive.app.mine.carguide.fragment.DisplacementSelectFragment;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;

public class CarSelectActivity extends BaseActivity {
    private BrandSelectFragment brandFragment;
    private CarSeriesFragment seriesFragment;
    private DisplacementSelectFragment configFragment;
    private CarYearFragment yearFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One instance of each page fragment per activity; every show method reconfigures that
        // shared instance before it is shown again.
        brandFragment = new BrandSelectFragment();
        seriesFragment = new CarSeriesFragment();
        configFragment = new DisplacementSelectFragment();
        yearFragment = new CarYearFragment();
        fragmentManager = getSupportFragmentManager();
        // On recreation the FragmentManager restores the displayed page and back stack itself, so
        // the root page is added only on first launch.
        if (savedInstanceState == null) {
            showBrandPage();
        }
    }

    public void showSeriesPage(VehicleBrand brand, boolean noBg) {
        seriesFragment.setBrandAndReload(brand, noBg);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.base_content, seriesFragment);
        // Pushing onto the back stack lets Back return to the brand page.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showBrandPage() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The brand page is put into its loading state before being shown.
        brandFragment.setLoading(true);
        ft.replace(R.id.base_content, brandFragment);
        ft.commit();
    }

    public void showConfigPage(VehicleBrand brand, VehicleSeries series, boolean noAnim) {
        configFragment.setBrandAndSeries(brand, series, noAnim);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.base_content, configFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showYearPage(VehicleBrand brand, VehicleSeries series, String paiLiangId, String displacement, boolean noAnim) {
        yearFragment.setParams(brand, series, paiLiangId, displacement, noAnim);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.base_content, yearFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Callers read the extras under exactly these keys, including "veHicleSeries" and "year" for
     * the model year, from a RESULT_OK intent.
     */
    public void returnResult(VehicleBrand brand, VehicleSeries series, String paiLiangId, String displacement, String yearId, String modelYear) {
        Intent rt = new Intent();
        rt.putExtra("vehicleBrand", brand);
        rt.putExtra("veHicleSeries", series);
        rt.putExtra("paiLiangId", paiLiangId);
        rt.putExtra("displacement", displacement);
        rt.putExtra("yearId", yearId);
        rt.putExtra("year", modelYear);
        setResult(RESULT_OK, rt);
        finish();
    }

    /**
     * Only delegates to the base class, so Back pops the fragment back stack as BaseActivity
     * handles it.
     */
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
