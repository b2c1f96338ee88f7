/*
 * Shows a promotional screen with two remote images, a local cover image, HTML promo text and up
 * to three buttons, while a loading overlay stays visible. onCreate reads every value from Intent
 * extras and wires the buttons. It then starts three loads: the links data from fetchLinks and the
 * two remote images. Each load bumps loadCounter, and the overlay is hidden when the counter
 * reaches 3. The two shop buttons open a dialog that lists the shops from the links data; tapping
 * a shop opens a redirect URL in the browser and reports a metric event.
 */
package com.syvero.reader;

import android.app.Dialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.adapter.WBShopsAdapter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.model.WB_Data;
import com.syvero.reader.net.KeyCache;
import com.syvero.reader.webview.WebViewActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WBIntroActivity extends AppCompatActivity {

    ImageView top_image;
    TextView btnTop;
    ImageView delivery;
    ImageView book_cover;
    TextView promo_text;
    TextView btnBottom;
    TextView btnBottom2;
    ImageView btnClose;
    View loading_bg;
    ProgressBar loading;

    public String topImageUrl;
    public String bottomImageUrl;
    public String promoHtml;
    public String button1Text;
    public String button2Text;
    public String button3Text;
    public String donateUrl;
    public String bookCode;

    private String coverPath;

    // Counts finished loads: the links data and both images
    MutableLiveData<Integer> loadCounter = new MutableLiveData<>();

    /**
     * Unboxes the current value, so loadCounter must already hold 0; onCreate sets it before any
     * load starts. setValue must run on the main thread, which is why the background download
     * posts this through runOnUiThread.
     */
    private void incrementLoadCounter() {
        Integer value = loadCounter.getValue();
        loadCounter.setValue(value + 1);
    }

    /**
     * A button is hidden when its text is null or empty. The shop lambdas read the data field when
     * clicked, not when wired, so they pass whatever fetchLinks has stored by then. hasAll=false
     * links the single bookCode and true links "all".
     */
    private void setupButtons() {
        btnTop.setText(button1Text);
        btnTop.setVisibility(StringUtils.isNullOrEmpty(button1Text) ? View.GONE : View.VISIBLE);

        btnBottom.setText(button2Text);
        btnBottom.setVisibility(StringUtils.isNullOrEmpty(button2Text) ? View.GONE : View.VISIBLE);

        btnBottom2.setText(button3Text);
        btnBottom2.setVisibility(!StringUtils.isNullOrEmpty(button3Text) ? View.VISIBLE : View.GONE);

        btnTop.setOnClickListener(view -> openDonatePage());
        btnBottom.setOnClickListener(view -> showShopDialog(false, this, data, bookCode));
        btnBottom2.setOnClickListener(view -> showShopDialog(true, this, data, bookCode));
        btnClose.setOnClickListener(view -> finish());
    }

    private WB_Data data;

    /**
     * A non-empty cached response is parsed at once and counted. Otherwise, when no data is held
     * yet, the download runs on a new thread: the raw text is cached, parsed into data, and only
     * then counted back on the UI thread.
     */
    private void fetchLinks() {
        String apiUrl = AppUtils.mirrorUrl + "get_links.php";
        KeyCache kehCache = new KeyCache("get_links.php", apiUrl);
        String key = kehCache.getCachedKey();


        com.google.gson.Gson gson = new com.google.gson.Gson();

        if (!key.equals("")) {
            data = gson.fromJson(key, WB_Data.class);
            incrementLoadCounter();
        } else if (data == null) {
            new Thread(() -> {

                String d = StringUtils.downloadText(apiUrl);
                kehCache.storeKey(d);
                data = gson.fromJson(d, WB_Data.class);

                runOnUiThread(this::incrementLoadCounter);
            }).start();
        }
    }

    /**
     * CLEAR_TOP reuses an existing WebViewActivity in the task instead of stacking another copy
     * above it.
     */
    private void openDonatePage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("INT_WEBVIEW_URL", donateUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_wbintro2);
            ButterKnife.bind(this);
            Bundle extras = getIntent().getExtras();
            // Must come before fetchLinks and the image loads, because incrementLoadCounter
            // unboxes the current value.
            loadCounter.setValue(0);

            topImageUrl = extras.getString("INT_WB_TOP_IMAGE");
            bottomImageUrl = extras.getString("INT_WB_BOTTOM_IMAGE");
            promoHtml = extras.getString("INT_WB_PROMO");
            button1Text = extras.getString("INT_WB_BTN1");
            button2Text = extras.getString("INT_WB_BTN2");
            button3Text = extras.getString("INT_WB_BTN3");
            coverPath = extras.getString("INT_WB_COVER");
            donateUrl = extras.getString("INT_WB_DONATE_URL");
            bookCode = extras.getString("INT_WB_BOOK_CODE");


            setupButtons();
            fetchLinks();

            Picasso.Builder picassoBuilder = new Picasso.Builder(this);

            // The cover comes from a local file through a separately built Picasso instance and is
            // not counted toward the overlay's three loads.
            if (coverPath != null)
                picassoBuilder.build()
                        .load(new File(coverPath))
                        .into(book_cover);

            Picasso picasso = Picasso.get();

            // Both callbacks count, including onError, so a failed image still lets the overlay
            // reach 3 and disappear.
            if (picasso != null)
                picasso.load(topImageUrl)
                        .into(top_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                incrementLoadCounter();
                            }

                            @Override
                            public void onError(Exception e) {
                                incrementLoadCounter();
                            }
                        });

            if (picasso != null)
                picasso.load(bottomImageUrl)
                        .into(delivery, new Callback() {
                            @Override
                            public void onSuccess() {
                                incrementLoadCounter();
                            }

                            @Override
                            public void onError(Exception e) {
                                incrementLoadCounter();
                            }
                        });

            if (promoHtml != null)
                promo_text.setText(Html.fromHtml(promoHtml));

            // Registered after the loads have started; LiveData hands an observer the latest value
            // once the activity becomes active, so a count that reached 3 early still hides the
            // overlay.
            loadCounter.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer count) {
                    if (count == 3) {
                        loading.setVisibility(View.GONE);
                        loading_bg.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure during setup, such as absent extras making extras null, ends in a toast
            // with the exception message and skips the remaining steps.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so it only needs a Context and the parsed links data. Failures while building the
     * dialog, including null data when its shops are read, are reported in an error dialog.
     */
    public static void showShopDialog(boolean hasAll, Context context, WB_Data data, String bookCode) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_select_wbshop);

            // For example, a 1080 px wide display gives a dialog width of 1026 px.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95);

            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView subtitle = (TextView) dialog.findViewById(R.id.subtitle);
            RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.recycler);

            subtitle.setText("");

            recycler.setAdapter(new WBShopsAdapter(context, data.shops, country -> {
                try {
                    // The code used in the link, the redirect and the metric is "all" when hasAll
                    // is set, and bookCode otherwise.
                    String link = data.getBookLink(country, hasAll ? "all" : bookCode);

                    String encoded = "";
                    // If this encoding throws, encoded stays empty and the next step retries with
                    // the plain "UTF-8" charset name.
                    try {
                        encoded = URLEncoder.encode(link, StandardCharsets.UTF_8.toString());
                    } catch (Exception e) {
                        // falls back to the plain charset name below
                    }

                    if (encoded.equals(""))
                        encoded = URLEncoder.encode(link, "UTF-8");
                    // The shop link travels URL-encoded as one query parameter of the mirror's
                    // redirect.php, next to the code and country.
                    link = "" + AppUtils.mirrorUrl + "redirect.php?code=" + (hasAll ? "all" : bookCode) + "&country=" + country + "&link=" + encoded;

                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    // The event payload is nested JSON of the form {"<country>":{"<code>":1}},
                    // built by string concatenation with no escaping.
                    YandexMetrica
                            .reportEvent(
                                    "open_wildberries_page",
                                    "{\""
                                            + country
                                            + "\":{\""
                                            + (hasAll ? "all" : bookCode)
                                            + "\":1}}");
                } catch (Exception ex) {
                    String msg = "Error: " + ex.getMessage();
                    Toast.makeText(context, ex.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                // Runs after both success and failure, so one tap always closes the dialog.
                dialog.dismiss();
            }));

            // Lays out the shops in two columns that scroll vertically.
            recycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(context.getDrawable(R.drawable.divider_vert_rv));
            recycler.addItemDecoration(dividerItemDecoration);

            Button btnDialogOk = (Button) dialog.findViewById(R.id.btn_cancel);
            btnDialogOk.setText(R.string.btn_close);
            btnDialogOk.setOnClickListener(view1 -> dialog.dismiss());

            dialog.show();
        } catch (Exception e) {

            AppUtils.showMessageDialog(context, context.getString(R.string.title_error), e + "");
            e.printStackTrace();
        }

    }
}
