/*
 * Presenter for the main activity view: it keeps the view it was built with and reads the device's
 * last known location from a LocationManager that the caller passes in.
 */
package com.brisatec.sport.ui;

import android.location.Location;
import android.location.LocationManager;

import com.brisatec.sport.ui.base.BasePersenter;

import java.util.List;

public class MainActPersenter extends BasePersenter<MainActView> implements MainActModelListener {

    private MainActView mActView;


    /**
     * 构造方法
     */
    public MainActPersenter(MainActView view) {
        this.mActView = view;
    }



    /**
     * 获取当前位置
     * **/
    public Location getLatLng(LocationManager locationManager){
        //locationManager中可用的位置提供器
        List<String> providerList = locationManager.getProviders(true);
        String provider = null;
        // getProviders(true) lists only enabled providers, and network wins over GPS when both are
        // on. With neither enabled, provider stays null and the method returns null without asking
        // for a fix.
        boolean isNetwork = providerList.contains(LocationManager.NETWORK_PROVIDER);
        boolean isGPS = providerList.contains(LocationManager.GPS_PROVIDER);
        if (isNetwork){
            provider = LocationManager.NETWORK_PROVIDER;//使用网络定位
        } else if (isGPS){
            provider = LocationManager.GPS_PROVIDER;//使用GPS定位
        }
        if (provider!=null){
            // getLastKnownLocation returns a cached fix at once instead of waiting for a new one,
            // and it may itself be null.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null){
                return location;
            }
        }
        return null;
    }



}
