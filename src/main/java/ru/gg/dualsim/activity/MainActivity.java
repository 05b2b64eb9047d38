/*
 * Builds the main screen: a list with one row per SIM slot showing its ring and SMS sound titles,
 * plus one SimSettingsFragment per slot. On a fresh start it adds those fragments, shows the next
 * promo dialog, and detects, saves and applies sound configurations; on every creation it sets up
 * billing and may start the remove-ads purchase. Changes made in the fragments arrive as event-bus
 * events, which rebuild the list from AppPreferences and toggle DualSimService. Billing results
 * come back through onActivityResult into PurchaseManager, and updatePurchaseState refreshes the
 * ad banner.
 */
package ru.gg.dualsim.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.model.SimSoundSettings;
import ru.gg.dualsim.service.DualSimService;
import ru.gg.dualsim.sim.SimInfoProvider;
import ru.gg.dualsim.sound.SoundConfigurator;
import ru.gg.dualsim.util.FontUtils;
import ru.gg.dualsim.util.Permissions;
import ru.gg.dualsim.util.RingtoneUtils;
import ru.gg.lib.EventBusWrapper;
import ru.gg.lib.activity.AdsController;
import ru.gg.lib.activity.AdsProvider;
import ru.gg.lib.app.RatePromoManager;
import ru.gg.lib.billing.PurchaseManager;
import ru.gg.lib.billing.PurchaseStateListener;

/**
 * Launcher: one entry and one settings panel per SIM slot, the promo dialogs, and the remove-ads
 * purchase, which the remove-ads dialog starts with "extra_remove_ads".
 */
public class MainActivity extends AppCompatActivity implements AdsProvider, PurchaseStateListener {
    /**
     * The app ships no billing key, so no purchase verifies.
     */
    private static final String BILLING_KEY = "";

    private SimListAdapter simListAdapter;
    private AdsController adsController;
    private PurchaseManager purchaseManager;
    private RatePromoManager.PromoDisplayer promoDisplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick up its attributes.
        setTheme(AppPreferences.getInstance().getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs after setContentView, because the root view exists only once the layout is
        // inflated.
        FontUtils.apply(findViewById(R.id.main_root));

        // Must exist before any call to updatePurchaseState, which uses it without a null check.
        adsController = new AdsController(findViewById(R.id.main_ad_view), AppPreferences.getInstance());
        simListAdapter = new SimListAdapter(this);
        ((ListView) findViewById(R.id.sim_list)).setAdapter(simListAdapter);
        findViewById(R.id.main_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
            }
        });

        int slotCount = SimInfoProvider.INSTANCE.getSlotCount();
        // Runs only on a fresh start: after recreation the fragment manager restores the slot
        // fragments itself, so adding them again would duplicate them, and the promo and sound
        // detection run once per launch rather than on every rotation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int slot = 0; slot < slotCount; slot++) {
                // Tags follow the slot index, for example "slot0" and "slot1" on a two-slot phone,
                // so each slot's fragment can be found by tag.
                transaction.add(R.id.sim_settings_container, SimSettingsFragment.newInstance(slot), "slot" + slot);
            }
            transaction.commit();

            // The start is counted by showNext before applySoundSettings reads the count.
            promoDisplayer = new RatePromoManager.PromoDisplayer(this, AppPreferences.getInstance().isAdsPurchased(), MainActivity.class);
            promoDisplayer.showNext();
            SoundConfigurator soundConfigurator = new SoundConfigurator();
            soundConfigurator.detectConfigs();
            soundConfigurator.saveConfigs();
            soundConfigurator.applySoundSettings();
        }

        purchaseManager = new PurchaseManager(this, BILLING_KEY, AppPreferences.getInstance());
        purchaseManager.startSetup();
        // Covers an intent that started this activity; onNewIntent covers one delivered to an
        // activity that already exists.
        launchPurchaseIfAsked(getIntent());

        // Registered here and unregistered in onDestroy, so the two onEventMainThread handlers
        // fire only while the activity lives.
        EventBusWrapper.register(this);
        if (!Permissions.INSTANCE.hasPhoneStatePermission()) {
            // Request code 104 must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 104);
        }
        refreshSimList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchPurchaseIfAsked(intent);
    }

    /**
     * The extra is removed before the purchase starts, so a later check of the same Intent object
     * does not launch the purchase a second time.
     */
    private void launchPurchaseIfAsked(Intent intent) {
        if (intent.getBooleanExtra("extra_remove_ads", false)) {
            intent.removeExtra("extra_remove_ads");
            purchaseManager.launchPurchase();
        }
    }

    /**
     * Rebuilds the whole list for slots 0 up to the slot count. A slot is enabled when either its
     * ring or its SMS play mode is not None; for example, ring None with SMS System still counts
     * as enabled.
     */
    private void refreshSimList() {
        AppPreferences preferences = AppPreferences.getInstance();
        List<SimSoundSettings> items = new ArrayList<>();
        int slotCount = SimInfoProvider.INSTANCE.getSlotCount();
        for (int slot = 0; slot < slotCount; slot++) {
            boolean enabled = preferences.getRingPlayMode(slot) != RingerPlayMode.None
                    || preferences.getAlertPlayMode(slot) != RingerPlayMode.None;
            items.add(new SimSoundSettings(slot, RingtoneUtils.titleForString(this, preferences.getRingSong(slot)),
                    RingtoneUtils.titleForString(this, preferences.getAlertSong(slot)), null, enabled));
        }
        simListAdapter.setItems(items);
    }

    public void onEventMainThread(SimSettingsFragment.RingtonePickedEvent event) {
        refreshSimList();
    }

    /**
     * A play-mode change can affect whether the service is needed, so the service is toggled as
     * well as the list being rebuilt.
     */
    public void onEventMainThread(SimSettingsFragment.PlayModeChangedEvent event) {
        refreshSimList();
        DualSimService.Companion.toggleService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because only one permission is requested; an empty array,
        // as on a cancelled request, is treated as a denial.
        if (requestCode == 104 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DualSimService.Companion.toggleService();
            refreshSimList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager looks at the result first; results it does not claim go to the default
        // handling.
        if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public AdsController getAdsController() {
        return adsController;
    }

    @Override
    public void updatePurchaseState() {
        adsController.refreshAds();
    }

    @Override
    protected void onDestroy() {
        EventBusWrapper.unregister(this);
        purchaseManager.dispose();
        // Null when the activity was recreated from saved state, because the displayer is created
        // only on a fresh start.
        if (promoDisplayer != null) {
            promoDisplayer.dismissDialog();
        }
        // Leaving the main screen ends the session, so the next start is counted again.
        if (isFinishing()) {
            RatePromoManager.getInstance().resetSession();
        }
        super.onDestroy();
    }
}
