/*
 * Main screen that fills a tabbed pager with channel lists loaded over HTTP and routes list taps
 * to playback or favorites. onCreate wires the views, ads, analytics and an update-checker
 * service, then calls loadChannels and checkForUpdates. Both run asynchronously and report back
 * through pagerAdapter or an update dialog. The search field filters whichever page is current,
 * and switching pages clears the search and reloads that page. After each successful check,
 * checkForUpdates schedules itself again in three hours through downloadTimer, which onDestroy
 * cancels.
 */
package tv.canli.turk.izle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.adapters.MainPagerAdapter;
import tv.canli.turk.izle.firebase.UpdateChecker;
import tv.canli.turk.izle.listener.Listener;
import tv.canli.turk.izle.manager.App;
import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.notifications.UpdateDialog;
import tv.canli.turk.izle.player.ChannelLauncher;
import tv.canli.turk.izle.player.VersionHelper;
import tv.canli.turk.izle.database.FavoriteChannelStore;

/**
 * As a Listener, a channel tap starts playback and a favorite tap toggles the channel's favorite
 * state.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements Listener{

    /**
     * The adapter that will provide the pages for each of the sections.
     */
    private MainPagerAdapter pagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    /**
     * loadChannels requests this endpoint and hands the raw response body to the pager as text.
     */
    private String apiUrl = "http://service.example/canlitv/api.php";

    Tracker tracker;

    ImageView clearButton;
    EditText searchEditText;
    View searchCard;
    private ProgressBar progressBar;
    /**
     * Holds the latest recheck timer; it stays null until the first successful update check.
     */
    private CountDownTimer downloadTimer;


    /**
     * Must run after setContentView, because it looks up the ad view in the inflated layout.
     */
    private void setupAds() {
    MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    AdView mAdView = (AdView) findViewById(R.id.adView_main);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    }


    private void setupTracker() {
        // The tracker comes from the application object, so the Application must be an App or this
        // cast throws.
        tracker = ( (App) getApplication() ).getTracker();
        tracker.setScreenName("Kanallar");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * onStart shows the loading state first; on success the whole body goes to the pager as one
     * string, and any failure shows the error state instead.
     */
    public void loadChannels() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(apiUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] payload) {
                // Decodes with the platform default charset.
                String s = new String(payload);
                pagerAdapter.showSections(s);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] payload, Throwable throwable) {
                pagerAdapter.showError();
            }

            @Override
            public void onStart() {
                super.onStart();
                pagerAdapter.showLoading();
            }
        });
    }

    @Override
    public void onChannelClicked(Channel channel) {
        // A new launcher is created for each tap, with this activity as its context.
        ChannelLauncher channelLauncher = new ChannelLauncher(this);
        channelLauncher.playChannel(channel);
    }


    /**
     * Compares the installed version name with the server's. Only a successful response schedules
     * the next check, so after a failure no further check runs until onCreate calls this again.
     */
    public void checkForUpdates() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://service.example/canlitv/update.php?app=canlitv_yeni", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] payload) {
                try {
                    JSONObject json = new JSONObject(new String(payload));
                    boolean test = json.getBoolean("test");
                    // The dialog appears only when the versions differ and test is false. A
                    // missing key throws JSONException, which skips the dialog but still schedules
                    // the next check.
                    if (!VersionHelper.getVersionName(MainActivity.this.getApplicationContext()).equals(json.getString("version")) && !test)
                        UpdateDialog.showUpdateDialog(MainActivity.this, R.mipmap.ic_launcher, json.getString("site"));
                } catch (JSONException e) {
                    // ignored
                }
                // check again in three hours
                downloadTimer = new CountDownTimer(3 * 60000 * 60, 1000) {
                    // The timer ticks every 1000 ms over 3 * 60000 * 60 = 10,800,000 ms; the ticks
                    // are unused and only onFinish matters.
                    public void onTick(long millisUntilFinished) {
                        // ignored
                    }

                    public void onFinish() {
                        // Starts a new request, whose success creates a fresh timer and overwrites
                        // downloadTimer.
                        checkForUpdates();
                    }
                };
                downloadTimer.start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] payload, Throwable throwable) {
            }

        });
    }

    @Override
    public void onFavoriteClicked(Channel channel) {
        FavoriteChannelStore favoriteChannelStore = new FavoriteChannelStore(this);
        // The favorite change is stored before page 2 is reloaded, so that page shows the toggled
        // state.
        favoriteChannelStore.toggle(channel);
        pagerAdapter.reloadPage(2);
    }

    /**
     * Emptying the text also fires the TextWatcher, which runs an empty-query search on the
     * current page.
     */
    public void clearSearch() {
        searchEditText.setText("");
        clearButton.setVisibility(View.GONE);
        VersionHelper.hideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAds();
        setupTracker();


        // Starts the UpdateChecker service separately from the HTTP update check at the end of
        // onCreate.
        startService(new Intent(MainActivity.this, UpdateChecker.class));





        searchCard = findViewById(R.id.card_view_search);
        searchEditText = (EditText) findViewById(R.id.edit_text_search);
        clearButton = (ImageView) findViewById(R.id.imgClear);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new MainPagerAdapter( getApplicationContext(), getSupportFragmentManager() );

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Creates one tab per adapter page, using the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        progressBar =  (ProgressBar) findViewById(R.id.google_progress);
        // Replaces the default indeterminate animation with the library's folding-circles
        // drawable.
        progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignored
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the search first so the old query does not carry over, then reloads the
                // newly selected page.
                clearSearch();
                pagerAdapter.reloadPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //ignored
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    // Filters only the visible page, found by the pager's current index.
                    pagerAdapter.searchPage(viewPager.getCurrentItem(), searchEditText.getText().toString());
                    clearButton.setVisibility(View.VISIBLE);
                    // The clear button stays visible only while the query is non-empty.
                    if (searchEditText.getText().toString().equals("")) {
                        clearButton.setVisibility(View.GONE);
                    }
                }catch (Exception ex) {
                    // If the search throws, the clear button is hidden and the current page is
                    // searched again with an empty query.
                    clearButton.setVisibility(View.GONE);
                    pagerAdapter.searchPage(viewPager.getCurrentItem(), "");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing
            }
        });



        // Both requests run asynchronously and their callbacks use pagerAdapter, so it must
        // already be set at this point.
        loadChannels();
        checkForUpdates();

    }

    @Override
    protected void onDestroy() {
        // Null when no update check has succeeded yet.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }
        super.onDestroy();
    }



}
