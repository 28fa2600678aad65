/*
 * Lists twelve entries with icons. Tapping one starts loading an interstitial ad, downloads a page
 * for that entry and shows the text of its first paragraph in a dialog. When no paragraph is found
 * or the request fails, the dialog shows the entry at the same index of the R.array.burclar
 * resource instead. Closing the dialog advances a counter so that a loaded ad is shown on every
 * third close, and closing an ad starts the next load.
 */
package tv.canli.turk.izle.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.adapters.BurcAdapter;

public class ZodiacFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * zodiacNames, zodiacTexts and zodiacIcons are parallel by list position, so all three and the
     * fallback string array must keep the same order and length.
     */
    private String[] zodiacNames = {"Koç", "Boğa", "Ikizler", "Yengeç", "Aslan", "Başak", "Terazi", "Akrep", "Yay", "Oğlak", "Kova", "Balik"};
    private String[] zodiacTexts = {"koc", "boga", "ikizler", "yengec", "aslan", "basak", "terazi", "akrep", "yay", "oglak", "kova", "balik"};
    private int[] zodiacIcons = {R.drawable.koch, R.drawable.buga, R.drawable.ikizler, R.drawable.yengech, R.drawable.aslan, R.drawable.kiz, R.drawable.terazi, R.drawable.akrep, R.drawable.yay, R.drawable.oglak, R.drawable.kova, R.drawable.balik};
    /**
     * Counts dialog closes from 1 to 3 and then wraps back to 1.
     */
    private int clickCount = 1;
    private InterstitialAd interstitialAd;

    public ZodiacFragment() {
    }

    private void fetchHoroscope(String link, final int index){
        AsyncHttpClient client = new AsyncHttpClient();
        // The progress dialog can't be cancelled, so the list can't be tapped again until one of
        // the callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Lütfen bekleyin");
        progressDialog.show();
        client.get(link, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                String html = new String(responseBody);
                // Non-greedy and without DOTALL, so "<p>A</p><p>B</p>" yields "A", while a
                // paragraph containing a line break does not match and the fallback text is used.
                Matcher m = Pattern.compile("<p>(.*?)</p>").matcher(html);
                if(m.find()) {
                    showHoroscope(zodiacNames[index], m.group(1));
                } else {
                    String[] fallback = getResources().getStringArray(R.array.burclar);
                    showHoroscope(zodiacNames[index], fallback[index]);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                String[] fallback = getResources().getStringArray(R.array.burclar);
                showHoroscope(zodiacNames[index], fallback[index]);
            }
        });
    }

    private void showHoroscope(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title + " burcu")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(interstitialAd.isLoaded()){
                        // The ad shows only on the third close and only when
                        // interstitialAd.isLoaded() returns true; the counter advances either way.
                        if(clickCount ==3 ) {
                            interstitialAd.show();
                        }
                    }
                    // Trace: closes move the counter from 1 to 2 and from 2 to 3; at 3 the ad may
                    // show and the counter resets to 1.
                    if(clickCount < 3){
                        clickCount++;
                    } else {
                        clickCount = 1;
                    }
                }
            });
        builder.show();
    }

    public static ZodiacFragment newInstance() {
        return new ZodiacFragment();
    }

    /**
     * Only requests an ad; the dialog's close handler displays it later.
     */
    private void showAd() {
        AdRequest ar = new AdRequest.Builder()
    .build();
    interstitialAd.loadAd(ar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, so the close handler in showHoroscope depends on onActivityCreated having
        // run first.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                        // Load the next interstitial.
                        showAd();
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_burc, container, false);

        final ListView listView = (ListView)v.findViewById(R.id.listview_burclar);
        BurcAdapter adapter = new BurcAdapter(getActivity(), R.layout.burc_item, zodiacIcons, zodiacNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
        // Starting the ad load before the download gives it time to finish while the text is read;
        // position i indexes all three arrays.
        showAd();
        String link = "http://www.gunlukburc.net/gunluk-burc-yorumlari/" + zodiacTexts[i] + ".html";
        fetchHoroscope(link, i);
    }
}
