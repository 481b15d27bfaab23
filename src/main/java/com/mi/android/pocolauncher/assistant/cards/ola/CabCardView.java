/*
 * Abstract ride card frame with rows for a home place and a second saved place, each shown only
 * when that place has both latitude and longitude, plus a start row and address prompts.
 * onDataLoaded takes a CabTripConfig, keeps it with its product type, and sets the row visibility
 * and labels. Clicks build a route from the last location, which update copies from the loader
 * when a notification carries this card's cab type, and pass it with getCabType to the deep-link
 * launcher. Subclasses supply the cab type and set prices, title and load state through the
 * protected setters, and the location estimator is registered in onEnter and unregistered in
 * onClear.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.Observable;
import com.mi.android.globallaunches.commonlib.util.Observer;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationEstimator;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.UberRoute;
import com.mi.android.pocolauncher.assistant.cards.ola.launch.DeepLinkLauncher;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabTripConfig;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 出行卡片框架。
 */
public abstract class CabCardView extends BaseView implements Observer {

    /**
     * Set by subclasses; update calls onLocationUpdated on it, so it must be non-null before a
     * matching notification arrives.
     */
    protected OlaCard loader = null;
    protected Context context;
    private View cardStartView;
    private TextView homeTargetText;
    private TextView companyTargetText;
    private TextView homePriceText;
    private TextView companyPriceText;
    private TextView titleText;
    private View otherTargetView;
    private View enterAddressView;
    private View addHomeCompanyView;
    /**
     * Last CabTripConfig passed to onDataLoaded; while it is null, the home and company routes are
     * null.
     */
    private CabTripConfig routeData;
    private View homeRow;
    private View companyRow;

    /**
     * Subclasses read it to decide whether to skip a refetch and write it through setLoadSuccess.
     */
    boolean loadSuccess;

    public CabCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        "CabCardView = ".concat(String.valueOf(this));
        this.context = context;
    }


    /**
     * One listener for the six clickable views wired in onFinishInflate, which tells them apart by
     * id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            // These three views start a ride from the current location without a chosen
            // destination.
            if (id == R.id.card_start || id == R.id.other_target || id == R.id.enter_address) {
                UberRoute route = getMyCurrentLocationRoute();
                DeepLinkLauncher.launchRide(context, route, getCabType());

                if (id == R.id.other_target) {
                    // Action codes are 1 for the start row, 2 for enter address, 3 for the other
                    // target, 4 for home and 5 for company.
                    OlaReporter.reportAction(3);
                } else if (id == R.id.card_start) {
                    OlaReporter.reportAction(1);
                } else if (id == R.id.enter_address) {
                    OlaReporter.reportAction(2);
                }

            } else if (id == R.id.card_end_home) {
                UberRoute route = getHomeRoute();
                // Before any trip data has arrived nothing is launched, but the action is still
                // reported.
                if (null!=route){
                    DeepLinkLauncher.launchRide(context, route, getCabType());
                }
                OlaReporter.reportAction(4);

            } else if (id == R.id.card_end_company) {
                UberRoute route = getCompanyRoute();
                if (null!=route){
                    DeepLinkLauncher.launchRide(context, route, getCabType());
                }
                OlaReporter.reportAction(5);

            } else if (id == R.id.add_home_company) {
                // Settings open only for this one cab type; for any other type this click does
                // nothing.
                if ("key_ola_trip".equals(getCabType())) {
                    AppUtil.openCabSettings(CabCardView.this.getContext(), "key_ola_trip");
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Route from the current location to the saved company place, or null without trip data.
     */
    private UberRoute getCompanyRoute() {
        UberRoute route = new UberRoute();

        if (null == routeData) {
            return null;
        }

        // The origin is the last location from update, and both values stay null until a matching
        // notification arrives; the destination comes from schoolPlace.
        route.fromLat = fromLat;
        route.fromLng = fromLng;
        route.toLat = CabTripConfig.getLatitude(routeData.schoolPlace);
        route.toLng = CabTripConfig.getLongitude(routeData.schoolPlace);
        route.toNickName = CabTripConfig.getNickName(routeData.schoolPlace);
        route.toAddress = CabTripConfig.getAddress(routeData.schoolPlace);
        // productType is the one from the last trip data passed to onDataLoaded.
        route.productType = tripToken;

        return route;
    }

    /**
     * Route from the current location to the saved home place, or null without trip data.
     */
    private UberRoute getHomeRoute() {
        UberRoute route = new UberRoute();

        if (null == routeData) {
            return null;
        }

        // Same as the company route, but the destination comes from homePlace.
        route.fromLat = fromLat;
        route.fromLng = fromLng;
        route.toLat = CabTripConfig.getLatitude(routeData.homePlace);
        route.toLng = CabTripConfig.getLongitude(routeData.homePlace);
        route.toNickName = CabTripConfig.getNickName(routeData.homePlace);
        route.toAddress = CabTripConfig.getAddress(routeData.homePlace);
        route.productType = tripToken;

        return route;
    }

    /**
     * Origin coordinates copied from the loader in update; tripToken is the product type from the
     * last onDataLoaded.
     */
    private String fromLat;
    private String fromLng;
    private String tripToken;

    @Override
    public final void onDataLoaded(Object data) {
        "onDataLoaded info = ".concat(String.valueOf(data));
        // Any value that is not a CabTripConfig, null included, leaves the card as it was.
        if (null == data || !(data instanceof CabTripConfig)) {
            return;
        }

        routeData = (CabTripConfig) data;

        tripToken = routeData.productType;

        String homeLatitude = CabTripConfig.getLatitude(routeData.homePlace);
        String homeLongitude = CabTripConfig.getLongitude(routeData.homePlace);
        String homeAddress = CabTripConfig.getAddress(routeData.homePlace);

        String companyLatitude = CabTripConfig.getLatitude(routeData.schoolPlace);
        String companyLongitude = CabTripConfig.getLongitude(routeData.schoolPlace);
        String companyAddress = CabTripConfig.getAddress(routeData.schoolPlace);

        // Both rows are shown first and then hidden when a place is missing data, so a later
        // reload can bring a row back.
        homeRow.setVisibility(View.VISIBLE);
        companyRow.setVisibility(View.VISIBLE);

        // A place missing either coordinate is hidden, e.g. a home with a latitude but an empty
        // longitude.
        if (TextUtils.isEmpty(homeLatitude) || TextUtils.isEmpty(homeLongitude)) {
            homeRow.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(companyLatitude) || TextUtils.isEmpty(companyLongitude)) {
            companyRow.setVisibility(View.GONE);
        }
        // Both home and company places are missing
        boolean addressesAbsent =
                routeData != null
                        && (TextUtils.isEmpty(CabTripConfig.getLatitude(routeData.homePlace))
                        || TextUtils.isEmpty(CabTripConfig.getLongitude(routeData.homePlace)))
                        && (TextUtils.isEmpty(CabTripConfig.getLatitude(routeData.schoolPlace))
                        || TextUtils.isEmpty(CabTripConfig.getLongitude(routeData.schoolPlace)));

        // When neither place is usable, the add-places and enter-address prompts replace the
        // other-target entry; if either place is usable, it is the other way round.
        if ((addressesAbsent)) {
            otherTargetView.setVisibility(View.GONE);
            addHomeCompanyView.setVisibility(View.VISIBLE);
            enterAddressView.setVisibility(View.VISIBLE);
        } else {
            otherTargetView.setVisibility(View.VISIBLE);
            addHomeCompanyView.setVisibility(View.GONE);
            enterAddressView.setVisibility(View.GONE);
        }
        new StringBuilder("apply address :").append(homeAddress).append("apply work address:").append(companyAddress);
        // An empty address leaves the label text from an earlier load in place.
        if (!TextUtils.isEmpty(homeAddress)) {
            homeTargetText.setText(homeAddress);
        }
        if (!TextUtils.isEmpty(companyAddress)) {
            companyTargetText.setText(companyAddress);
        }

    }

    @Override
    public void onEnter() {
        // Uses the application context, the same one onClear passes to unregister.
        Context context = getContext().getApplicationContext();
        LocationEstimator.register(context);
    }

    protected abstract String getCabType();

    public UberRoute getMyCurrentLocationRoute() {
        // Carries only the origin and the product type; the destination fields keep their
        // UberRoute defaults.
        UberRoute route = new UberRoute();
        route.fromLat = fromLat;
        route.fromLng = fromLng;
        route.productType = tripToken;


        return route;
    }

    @Override
    public void onClear() {
        super.onClear();
        Context context = getContext().getApplicationContext();
        LocationEstimator.unregister(context);
    }

    @Override
    public final void onSettingAction() {
        super.onSettingAction();
        // Same cab type rule as the add-places click.
        if ("key_ola_trip".equals(getCabType())) {
            AppUtil.openCabSettings(getContext(), "key_ola_trip");
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        cardStartView = findViewById(R.id.card_start);
        homeRow = findViewById(R.id.card_end_home);
        companyRow = findViewById(R.id.card_end_company);
        otherTargetView = findViewById(R.id.other_target);
        enterAddressView = findViewById(R.id.enter_address);
        addHomeCompanyView = findViewById(R.id.add_home_company);
        homeTargetText = (TextView) findViewById(R.id.target_home);
        companyTargetText = (TextView) findViewById(R.id.target_company);
        homePriceText = (TextView) findViewById(R.id.price_home);
        companyPriceText = (TextView) findViewById(R.id.price_company);
        titleText = (TextView) findViewById(R.id.header_name);

        // Every clickable child shares clickListener, which tells them apart by id.
        cardStartView.setOnClickListener(clickListener);
        homeRow.setOnClickListener(clickListener);
        companyRow.setOnClickListener(clickListener);
        otherTargetView.setOnClickListener(clickListener);
        enterAddressView.setOnClickListener(clickListener);
        addHomeCompanyView.setOnClickListener(clickListener);
    }


    /**
     * These setters use views found in onFinishInflate, so subclasses must call them after
     * inflation.
     */
    protected void setGoingCompanyPrice(String text) {
        companyPriceText.setText(text);
    }

    protected void setGoingHomePrice(String text) {
        homePriceText.setText(text);
    }

    protected void setLoadSuccess(boolean success) {
        loadSuccess = success;
    }

    protected void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Acts only on notifications from a loader whose data equals this card's cab type: it
        // copies the origin and then asks the loader to refresh this card.
        if ((observable instanceof OlaCard) && getCabType().equals(data)) {
            OlaCard loader1 = (OlaCard)observable;
            fromLat = loader1.fromLat;
            fromLng = loader1.fromLng;
            loader.onLocationUpdated(this);
        }
    }
}
