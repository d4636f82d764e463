/*
 * Shows an exit prompt that lists other apps, fetched from a remote JSON service, in a grid, along
 * with banner and interstitial ads. onCreate starts the Get_exit_offer task. That task blocks the
 * screen with a progress dialog, fills offerlist in the background and, when done, hands the list
 * to an Exit_Adapter bound to gv_exit. Tapping a grid cell opens that app's store page, tv_no
 * returns to ActivityStart and tv_yes sends the user to the home screen, each finishing this
 * activity. The interstitial is shown as soon as it loads, because its listener calls
 * displayInterstitial.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room2_Exit_Screen extends AppCompatActivity
{


    TextView tv_no,tv_yes;
    Context ctx;

    GridView gv_exit;

    /**
     * Filled only by Get_exit_offer.doInBackground and read once in onPostExecute; Exit_Adapter
     * keeps a reference to this same list.
     */
    List<Difference_RowItem> offerlist;

    /**
     * Created in onPreExecute as non-cancelable, so the screen stays blocked until onPostExecute
     * dismisses it.
     */
    ProgressDialog pDialog;

    private static String url = System.getProperty("offers.url", "https://apps.example/apis/userapi.php");

    LinearLayout lv_adview;
    private InterstitialAd mInterstitial;
    private AdView mAdView1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pocket_exit_layout);
        ctx = this;
        gv_exit=(GridView)findViewById(R.id.gv_exit);
        offerlist = new ArrayList<>();
        // Started only after gv_exit and offerlist exist, because onPostExecute uses both.
        new Get_exit_offer().execute();
        tv_no = (TextView)findViewById(R.id.tv_no);
        tv_yes = (TextView)findViewById(R.id.tv_yes);
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Goes back to ActivityStart and finishes, so this screen does not stay under it
                // in the back stack.
                Intent i =new Intent(Room2_Exit_Screen.this,ActivityStart.class);
                startActivity(i);
                finish();
            }
        });

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Launching the home activity in a new task sends the app to the background, and
                // finish removes this screen from the back stack.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            }
        });
        lv_adview = (LinearLayout)findViewById(R.id.lv_adview);

        // The banner container is made visible, and a banner requested, only when a connected
        // network exists; the interstitial below is requested either way.
        if(isNetworkAvailable())
        {
            lv_adview.setVisibility(View.VISIBLE);
            mAdView1 = (AdView) findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView1.loadAd(adRequest);
        }
         mInterstitial= new InterstitialAd(this);

        mInterstitial.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        // The listener must be set before loadAds runs at the end of onCreate, so a finished load
        // reaches onAdLoaded, which shows the ad at once. A failed load is only logged and is not
        // retried.
        mInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.e("","Ad Load");
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

               Log.e("","Ad fail");
            }
        });


        loadAds();
    }

    /**
     * Left empty so the back key does nothing; the screen can only be left through tv_no or
     * tv_yes.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Grid adapter over the shared offer list: each cell shows the item's title and a
     * Picasso-loaded logo, and a tap opens the item's store page.
     */
    public class Exit_Adapter extends BaseAdapter {

        private Context context;
        private List<Difference_RowItem> items;

        public Exit_Adapter(Context context, List<Difference_RowItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when the grid supplies one and inflates main_app_list only
            // otherwise. The click listener is reassigned below on every call, so a reused cell
            // always opens the package of its current position.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                convertView = mInflater.inflate(R.layout.main_app_list,
                        parent, false);
            }

            final Difference_RowItem currentItem = (Difference_RowItem) getItem(position);

            TextView textViewItemName = (TextView) convertView
                    .findViewById(R.id.tv_main_item_name);
            ImageView iv_logo = (ImageView) convertView
                    .findViewById(R.id.iv_logo);

            textViewItemName.setText(currentItem.getTitle());
            Picasso.with(context).load(currentItem.getImageId()).into(iv_logo);
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tries the market: scheme first; if no installed activity handles it,
                    // ActivityNotFoundException falls back to the web store page for the same
                    // package.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentItem.getPkg())));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + currentItem.getPkg())));
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches the offer list. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which does the network call and parsing off it.
     */
    private class Get_exit_offer extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Room2_Exit_Screen.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);

            Log.e("ExitScreen", "Response from url: " + jsonStr);
            // A null response leaves offerlist empty, and the grid still gets an adapter, just
            // with no cells.
            if(jsonStr != null)
            {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray offer = jsonObj.getJSONArray("DATA");

                    for (int i = 0; i < offer.length(); i++)
                    {
                        JSONObject c = offer.getJSONObject(i);
                        String id = null;
                        // app_id is optional: when it is absent the stack trace is printed and the
                        // item is still built with a null id. The other three fields are required;
                        // a missing one throws into the outer catch, which ends the loop and keeps
                        // only the items added before it.
                        try {
                            id = c.getString("app_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String name = c.getString("app_name");
                        String logo = c.getString("app_logo");
                        String app_package = c.getString("package_name");
                        // Skips any entry whose package_name equals this app's own package, so the
                        // app never lists itself.
                        if(!app_package.equals(getPackageName())) {
                            Difference_RowItem item = new Difference_RowItem( id,  logo,  name,  app_package);
                            offerlist.add(item);
                        }
                    }
                } catch (final JSONException e)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }
            else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog if it is still showing, then binds the list to the grid whether
            // it is empty or not.
            if (pDialog.isShowing())
                pDialog.dismiss();
            Exit_Adapter adapter = new Exit_Adapter(ctx, offerlist);
            gv_exit.setAdapter(adapter);
        }
    }
    /**
     * Only requests the interstitial; showing it happens from onAdLoaded.
     */
    public void loadAds()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitial.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only if a load has finished; otherwise the call does nothing.
     */
    public void displayInterstitial()
    {
       if (mInterstitial.isLoaded())
        {
            mInterstitial.show();
        }

    }

}
